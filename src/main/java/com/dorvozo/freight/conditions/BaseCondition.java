/*
 * Chainable abstract condition: it holds the nested condition given to its constructor, and each
 * subclass implements doJudge to return an int.
 */
package com.dorvozo.freight.conditions;

/**
 * 若有多个条件，可以使用层层分类的方法来设计
 */
public abstract class BaseCondition {

	/**
	 * 下层条件类
	 * */
	public BaseCondition condition;
	
	public BaseCondition(BaseCondition condition){
		this.condition = condition;
	}
	/**
	 * 获取下层条件类
	 * */
	public BaseCondition getCondition() {
		return condition;
	}
	
	abstract public int doJudge();

	
	
}
