/*
 * Lets the user enter an unload weight and attach a weighbridge slip photo, either taken with the
 * camera into a file under the public DCIM directory or picked from the gallery, then submits both
 * with the order id as a multipart POST. picturePath holds the chosen path and is previewed
 * through the host's image loader. On success the host CommonActivity is flagged to refresh its
 * order list and goes back; on error or failure the progress dialog is closed after the base
 * callback's handling.
 */
package com.dorvozo.freight.logistics.contractmanager.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.dorvozo.freight.logistics.utils.PictureUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

/**
 * 替卸货：代司机填写卸货过磅吨数并上传磅单照片
 **/
@SuppressLint("ValidFragment")
public class UnloadForOrderFragment extends BaseFragment implements View.OnClickListener {

	private static final long serialVersionUID = 1L;
	/** 照相 */
	public static final int TAKE_PHOTO = 2;
	/** 选择图片 */
	public static final int CHOOSE_PICTURE = 3;

	String order_id;
	View unloadView;
	TextView center_title;
	EditText upload_unload_weight_num_et;
	RelativeLayout upload_unload_weight_note_rl;
	ImageView upload_unload_weight_note_iv;
	Button unload_btn;
	/** 拍照图片文件 */
	private File cameraFile;
	// 磅单图片路径
	String picturePath = "";

	/**
	 * Also puts order_id into the arguments, so the value survives when the system re-creates the
	 * fragment through the no-argument constructor.
	 */
	public UnloadForOrderFragment(String order_id) {
		this.order_id = order_id;
		Bundle arguments = new Bundle();
		arguments.putString("order_id", order_id);
		setArguments(arguments);
	}

	public UnloadForOrderFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system re-creates has only its arguments. One passed in an Intent has
		// none and keeps its fields.
		if (getArguments() != null) {
			order_id = getArguments().getString("order_id");
		}
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
						 Bundle savedInstanceState) {
		// Inflated without a parent; the fragment machinery attaches the returned view to its
		// container afterwards.
		unloadView = View.inflate(mActivity, R.layout.fragment_unload_order, null);
		upload_unload_weight_num_et = (EditText) unloadView.findViewById(R.id.upload_unload_weight_num_et);
		upload_unload_weight_note_rl = (RelativeLayout) unloadView.findViewById(R.id.upload_unload_weight_note_rl);
		upload_unload_weight_note_iv = (ImageView) unloadView.findViewById(R.id.upload_unload_weight_note_iv);
		unload_btn = (Button) unloadView.findViewById(R.id.unload_btn);
		// The title view is looked up in the host activity's layout, so the host must contain
		// center_title.
		center_title = (TextView) mActivity.findViewById(R.id.center_title);
		upload_unload_weight_note_rl.setOnClickListener(this);
		unload_btn.setOnClickListener(this);
		return unloadView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 标题属于Activity，每次回到本页重新设置
		center_title.setText("替卸货");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.upload_unload_weight_note_rl:// 上传磅单
				selectPhoto();
				break;
			// The popup's buttons share this listener; selectPhoto registers them each time the
			// popup opens.
			case R.id.tv_take_photo:// 拍照
				getImageFromCamera();
				break;
			case R.id.tv_select_photo:// 相册中选取
				selectPicFromLocal();
				break;
			case R.id.tv_cancel_photo:// 取消
				PopupWindowUtils.cancelPopup(mActivity);
				break;
			case R.id.unload_btn:// 替卸货
				// The weight is checked before the photo, only the first missing item is reported,
				// and the request is sent only when both are present.
				if (TextUtils.isEmpty(upload_unload_weight_num_et.getText().toString().trim())) {
					upload_unload_weight_num_et.requestFocus();
					ToastUtils.showShortToast("请输入卸货过磅吨数");
					break;
				}
				if (TextUtils.isEmpty(picturePath)) {
					ToastUtils.showShortToast("请上传磅单照片");
					break;
				}
				unloadHttp();
				break;
			default:
				break;
		}
	}

	/**
	 * 提交替卸货：订单号、过磅吨数和磅单照片一起以multipart上传
	 */
	public void unloadHttp() {
		((BaseActivity) mActivity).showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", order_id);
		params.put("unload_weight", upload_unload_weight_num_et.getText().toString().trim());// 卸货过磅吨
		// Example: a picked path /sdcard/DCIM/a.jpg is sent as file:/sdcard/DCIM/a.jpg.
		params.put("file", "file:" + picturePath);// 磅单照片
		RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.INSTEAD_UNLOAD, params);
		// The progress dialog opened above is dismissed on all three paths: success, error and
		// failure.
		requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class, false, mActivity) {
			@Override
			public void onSuccess(BaseBean bean) {
				((BaseActivity) mActivity).dissmissProgress();
				// After the toast, the host is told to refresh its order list and then goes back;
				// these casts require the host to be a CommonActivity.
				ToastUtils.showShortToast(((KCBaseBean) bean).getMessage());
				// 通知订单列表刷新，然后返回
				((CommonActivity) mActivity).setNotifyOrderListState(true);
				((CommonActivity) mActivity).onBackPressed();
			}

			@Override
			public void onError(String code, String message) {
				// The base error handling runs first, then the dialog is closed.
				super.onError(code, message);
				((BaseActivity) mActivity).dissmissProgress();
			}

			@Override
			public void onRequestFailure(String message) {
				super.onRequestFailure(message);
				((BaseActivity) mActivity).dissmissProgress();
			}
		});
		((BaseActivity) mActivity).sendHttpClientRequest(mActivity, requestInfo);
	}

	/**
	 * 拍照/相册弹窗
	 */
	private void selectPhoto() {
		// The popup is built again on each tap, and its three buttons route back to onClick.
		View showPopup = PopupWindowUtils.showPopupWithLayout(R.layout.take_photo_popupwindow, mActivity);
		showPopup.findViewById(R.id.tv_take_photo).setOnClickListener(this);
		showPopup.findViewById(R.id.tv_select_photo).setOnClickListener(this);
		showPopup.findViewById(R.id.tv_cancel_photo).setOnClickListener(this);
	}

	/**
	 * 从相机获取图片
	 */
	protected void getImageFromCamera() {
		if (getImageFilePath()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full image to cameraFile, so the TAKE_PHOTO
			// result reads the path from cameraFile instead of the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
			startActivityForResult(intent, TAKE_PHOTO);
		}
	}

	/**
	 * 从图库中选择图片
	 */
	private void selectPicFromLocal() {
		// ACTION_GET_CONTENT returns a content URI, which DensityUtil.getPath turns into a file
		// path in onActivityResult.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, CHOOSE_PICTURE);
	}

	/**
	 * 拍照图片路径获取
	 */
	private boolean getImageFilePath() {
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showLongToast("SD卡不存在，不能拍照");
			return false;
		}
		// Each capture gets a new name from PictureUtil; only the File object is made here, and
		// the camera app writes the file.
		cameraFile = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				PictureUtil.getImageFileName());
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The chooser popup is closed for every result, including a cancelled one.
		PopupWindowUtils.cancelPopup(mActivity);
		switch (requestCode) {
			case TAKE_PHOTO:// 拍照
				if (resultCode == Activity.RESULT_OK) {
					// Only RESULT_OK records the photo; a cancelled capture leaves any earlier
					// picturePath in place.
					showPicture(cameraFile.getPath());
				}
				break;
			case CHOOSE_PICTURE:// 获取系统图片
				if (resultCode == Activity.RESULT_OK && data != null) {
					String path = DensityUtil.getPath(mActivity, data.getData());
					// A null path means the URI could not be mapped to a file, so nothing is
					// recorded and the earlier picture stays.
					if (path != null) {
						showPicture(path);
					} else {
						ToastUtils.showLongToast("未选中正确图片");
					}
				}
				break;
			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 记下磅单照片并显示
	 */
	private void showPicture(String path) {
		picturePath = path;
		((BaseActivity) mActivity).getImageLoader().displayImage("file://" + path, upload_unload_weight_note_iv);
	}
}
