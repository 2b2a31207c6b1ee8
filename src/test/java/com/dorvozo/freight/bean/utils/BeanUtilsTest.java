/*
 * Checks two BeanUtils conversions from org.json input: a JSONArray into a list of beans of a
 * given class, and one JSONObject into a single bean. The nested classes are the targets. Child's
 * case shows that only the class's own public field is filled: the inherited field stays null even
 * when the JSON has it, and a non-object array element yields no bean.
 */
package com.dorvozo.freight.bean.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.IllegalBaseBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BeanUtilsTest {

	public static class Parent extends BaseBean {
		public String inherited;
	}

	public static class Child extends Parent {
		public String name;
	}

	public static class Pair extends IllegalBaseBean {
		public String key;
		public String value;
	}

	@Test
	public void jsonToBeansFillsOnlyDeclaredFieldsAndSkipsNonObjects() throws Exception {
		// The middle element 7 is not an object, so three elements give two beans, in their
		// original order.
		JSONArray array = new JSONArray("[{\"name\":\"煤\",\"inherited\":\"x\"}, 7, {\"name\":\"钢\"}]");
		List<BaseBean> beans = BeanUtils.jsonToBeans(array, Child.class);
		assertEquals(2, beans.size());
		assertEquals("煤", ((Child) beans.get(0)).name);
		assertNull(((Child) beans.get(0)).inherited);
		assertEquals("钢", ((Child) beans.get(1)).name);
	}

	@Test
	public void jsonToMapBaseBeanGivesTheBean() throws Exception {
		JSONObject json = new JSONObject("{\"key\":\"k\",\"value\":\"v\"}");
		Pair pair = (Pair) BeanUtils.jsonToMapBaseBean(json, Pair.class);
		assertEquals("k", pair.key);
		assertEquals("v", pair.value);
	}
}
