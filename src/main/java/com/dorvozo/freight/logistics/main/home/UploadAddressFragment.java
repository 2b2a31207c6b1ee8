/*
 * Collects a new address (a name, a category picked from the app configuration, a detail text and
 * a photo) and posts it to the server. The photo comes from the camera or the gallery through a
 * popup, and onActivityResult shows it, compresses it and uploads it through upLoadImage. The
 * server's returned URL is kept in picture_Url. The submit button sends uploadAddressHttp only
 * after every form check passes, including a non-empty picture_Url, so the picture upload must
 * succeed first. The category's display name goes into address_type_tv while its id rides in that
 * view's tag, and the hosting activity finishes once the address is accepted.
 */
package com.dorvozo.freight.logistics.main.home;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.main.home.bean.UploadPictureBean;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.utils.EditTextRuleUtil;
import com.dorvozo.freight.logistics.utils.NumberPickerUtil;
import com.dorvozo.freight.logistics.utils.PictureUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;

/**
 * 上传地址
 */
public class UploadAddressFragment extends BaseFragment implements
		OnClickListener {
	private static final long serialVersionUID = 1L;
	EditText address_name_et;
	RelativeLayout address_type_rl;
	TextView address_type_tv;
	EditText address_detail_et;
	RelativeLayout upload_address_rl;
	ImageView upload_address_iv;
	Button upload_btn;
	View view;
	TextView right_text;
	TextView center_title;
	TextView photograph;
	TextView select_photo;
	TextView cancle_button;
	/** 照相 */
	public static final int TAKE_PHOTO = 2;
	/** 拍照图片文件 */
	private File cameraFile;
	/** 选择图片 */
	public static final int CHOOSE_PICTURE = 3;
	/**
	 * Parallel arrays rebuilt by shouPop each time the picker opens; entry i of one matches entry
	 * i of the other, and the confirm button indexes both with the picker value.
	 */
	String[] addressTypes;
	String[] addressTypes_id;
	// 图片路径
	String pictureAddress = "";
	/**
	 * Stays empty until an upload succeeds, is cleared again when a new upload starts, and is the
	 * value the submit check and the "pic" parameter read.
	 */
	String picture_Url = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may outlive this process; the file it writes to is kept in the saved state.
		if (savedInstanceState != null) {
			cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("cameraFile", cameraFile);
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These two views are looked up in the hosting activity's layout, not the fragment's, so
		// initData can write into the activity's title bar.
		center_title = (TextView) getActivity()
				.findViewById(R.id.center_title);
		right_text = (TextView) getActivity().findViewById(R.id.right_text);
		view = View.inflate(mActivity, R.layout.fragment_upload_address, null);
		/* 控件初始化 */
		address_name_et = (EditText) view.findViewById(R.id.address_name_et);
		EditTextRuleUtil.setTextFiltersNoBlank(address_name_et);
		address_type_rl = (RelativeLayout) view
				.findViewById(R.id.address_type_rl);
		address_type_tv = (TextView) view.findViewById(R.id.address_type_tv);
		address_detail_et = (EditText) view
				.findViewById(R.id.address_detail_et);
		upload_address_rl = (RelativeLayout) view
				.findViewById(R.id.upload_address_rl);
		upload_address_iv = (ImageView) view
				.findViewById(R.id.upload_address_iv);
		upload_btn = (Button) view.findViewById(R.id.upload_btn);
		// ADJUST_PAN pans the focused field into view when the keyboard opens instead of resizing
		// the window.
		mActivity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		/* 绑定事件 */
		address_type_rl.setOnClickListener(this);
		upload_address_rl.setOnClickListener(this);
		upload_btn.setOnClickListener(this);
		return view;
	}

	@Override
	public void initData(FragmentManager fragmentManager) {
		// center_title and right_text must already have been found by initView, or these calls
		// throw; clearing right_text removes any text left in the shared title bar.
		super.initData(fragmentManager);
		center_title.setText("上传地址");
		right_text.setText("");
	}

	@Override
	public void onClick(View v) {
		// One listener serves both the form's views and the three popup items that selectPhoto
		// wires to this fragment.
		switch (v.getId()) {
		case R.id.address_type_rl:// 选择地址类别
			shouPop();
			break;

		case R.id.upload_address_rl:
			selectPhoto();
			break;

		case R.id.upload_btn:// 上传按钮
			// The checks run in order and stop at the first failure: empty name, raw name longer
			// than 10 characters, no category, trimmed detail shorter than 4, then no uploaded
			// picture URL.
			if (TextUtils.isEmpty(address_name_et.getText().toString())) {
				address_name_et.requestFocus();
				ToastUtils.showShortToast("请输入地址名称");
				break;
			} else if (address_name_et.getText().toString().length() > 10) {
				address_name_et.requestFocus();
				ToastUtils.showShortToast("地址名称的位数不能超过10位");
				break;
			}
			if (TextUtils.isEmpty(address_type_tv.getText().toString().trim())) {
				address_type_tv.requestFocus();
				ToastUtils.showShortToast("请选择地址类别");
				break;
			}
			// Example: a detail of "  ab " trims to "ab", length 2, so the toast shows and the
			// field is rewritten as "ab" with the cursor placed after it.
			if (address_detail_et.getText().toString().trim().length() < 4) {
				ToastUtils.showShortToast("请输入4-60位详细地址");
				address_detail_et.requestFocus();
				address_detail_et.setText(address_detail_et.getText()
						.toString().trim());
				address_detail_et.setSelection(address_detail_et.getText()
						.toString().trim().length());
				break;
			}
			// Submitting while the picture upload is still running, or after it failed, lands here
			// because picture_Url is still empty.
			if (TextUtils.isEmpty(picture_Url)) {
				ToastUtils.showShortToast("请上传地址图片");
				break;
			} else {
				uploadAddressHttp();
			}

			break;
		case R.id.photograph:// 拍照
			getImageFromCamera();
			break;
		case R.id.select_photo:// 相册中选取
			selectPicFromLocal();
			break;
		case R.id.cancle_button:// 取消选择图片popwindow
			PopupWindowUtils.cancelPopup(mActivity);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示选择地址类别popwindow
	 */
	private void shouPop() {
		View popwindow_new_address_np = PopupWindowUtils
				.showPopupWithLayout(R.layout.popwindow_new_address_np,
						mActivity);
		final NumberPicker np_address_type = (NumberPicker) popwindow_new_address_np
				.findViewById(R.id.np_address_type);
		// The picker's first child is taken as its input field and made non-focusable, so tapping
		// the value does not open the keyboard for direct editing.
		EditText child = (EditText) np_address_type.getChildAt(0);
		child.setFocusable(false);
		NumberPickerUtil.setNumberPickerTextColor(np_address_type);
		// The picker range is 0..size-1 over the configured address_type list; with three entries
		// the values are 0, 1 and 2.
		final int size = BaseActivity.getConfigBean().databody.address_type
				.size();
		addressTypes = new String[size];
		addressTypes_id = new String[size];
		for (int i = 0; i < size; i++) {
			addressTypes[i] = BaseActivity.getConfigBean().databody.address_type
					.get(i).addressType;
			addressTypes_id[i] = BaseActivity.getConfigBean().databody.address_type
					.get(i).id;
		}
		np_address_type.setMinValue(0);
		np_address_type.setMaxValue(addressTypes.length - 1);
		np_address_type.setDisplayedValues(addressTypes);
		np_address_type
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {

					}
				});
		Button btn_popwindow_queding = (Button) popwindow_new_address_np
				.findViewById(R.id.btn_popwindow_queding);
		Button btn_popwindow_cancel = (Button) popwindow_new_address_np
				.findViewById(R.id.btn_popwindow_cancel);
		btn_popwindow_queding.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because the minimum is 0, the picker value is directly the index into both
				// arrays.
				int index = np_address_type.getValue();
				address_type_tv.setText(addressTypes[index]);
				// The id is kept as the view's tag so uploadAddressHttp can send it as type_id
				// without a lookup.
				address_type_tv.setTag(addressTypes_id[index]);
				PopupWindowUtils.cancelPopup(mActivity);
			}
		});
		btn_popwindow_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindowUtils.cancelPopup(mActivity);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// The photo-source popup is closed whatever request or result comes back.
		PopupWindowUtils.cancelPopup(mActivity);
		switch (requestCode) {
		case TAKE_PHOTO:// 拍照
			if (resultCode == Activity.RESULT_OK) {
				// The camera was told to write to cameraFile, so the result Intent is not read and
				// the path comes from cameraFile.
				pictureAddress = "file://" + cameraFile.getPath();
				((BaseActivity) mActivity).getImageLoader().displayImage("file://"
						+ cameraFile.getPath(), upload_address_iv,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// When the bitmap is taller than it is wide, the view is given the
								// turned bitmap from PictureUtil.toTurn.
								if (loadedImage.getHeight() > loadedImage.getWidth()) {// 如果高度大于宽度，则旋转90度
									((ImageView) view).setImageBitmap(PictureUtil
											.toTurn(loadedImage));// 将图片旋转90度
								}
								// If compression produces no file, the original capture at
								// cameraFile is uploaded instead.
								File destFile = PictureUtil
										.compressBmpToFile(loadedImage);
								if (destFile != null) {
									upLoadImage(destFile.getPath());
								} else {
									upLoadImage(cameraFile.getPath());
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});
			}
			break;
		case CHOOSE_PICTURE:// 获取系统图片
			// A cancelled gallery pick gives null data; the method then returns early and skips
			// the super call at the end.
			if (data != null) {
				// Each getSelectedPic call queries the content resolver again; a null result, such
				// as from a failed query, leads to the toast below.
				if (getSelectedPic(data) != null) {
					pictureAddress = "file://" + getSelectedPic(data);
					((BaseActivity) mActivity).getImageLoader().displayImage(
							"file://" + getSelectedPic(data),
							upload_address_iv, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									if (loadedImage.getHeight() > loadedImage.getWidth()) {// 如果高度大于宽度，则旋转90度
										((ImageView) view).setImageBitmap(PictureUtil
												.toTurn(loadedImage));// 将图片旋转90度
									}
									File destFile = PictureUtil
											.compressBmpToFile(loadedImage);
									if (destFile != null) {
										upLoadImage(destFile.getPath());
									} else {
										// Fallback when compression gives no file: the gallery
										// image's own path is uploaded.
										upLoadImage(getSelectedPic(data));
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
				} else {
					ToastUtils.showLongToast("未选中正确图片");
				}
			} else {
				return;
			}
			break;
		default:
			break;
		}
		// Reached for every request code except the null-data gallery case that returns above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传图片
	 */
	private void upLoadImage(String destFilePath) {
		((BaseActivity) mActivity).showProgress(false);
		// The previous picture's URL no longer matches the picture shown.
		picture_Url = "";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("file", "file:" + destFilePath);// String类型的参数
		// The map holds only strings, so the two flags are sent as the text "false" and "true".
		params.put("is_avatar", "false");// String类型的参数
		params.put("no_watermark", "true");// String类型的参数
		// Each of the three callbacks dismisses the progress shown at the start, so the indicator
		// closes on success, server error or request failure.
		RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(
				Constants.UPLOAD_PICTURE, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(
				UploadPictureBean.class, false, mActivity) {
			@Override
			public void onSuccess(BaseBean baseBean) {
				((BaseActivity) mActivity).dissmissProgress();
				ToastUtils.showShortToast(((UploadPictureBean) baseBean)
						.getMessage());
				// Storing the URL here is what unlocks the final submit check in onClick.
				picture_Url = ((UploadPictureBean) baseBean).databody.fileurl;
			}

			@Override
			public void onError(String code, String description) {
				super.onError(code, description);
				((BaseActivity) mActivity).dissmissProgress();
			}

			@Override
			public void onRequestFailure(String description) {
				super.onRequestFailure(description);
				((BaseActivity) mActivity).dissmissProgress();
			}
		});
		((BaseActivity) mActivity).sendHttpClientRequest(mActivity,
				requestInfo);
	}

	/**
	 * 上传地址
	 */
	public void uploadAddressHttp() {
		((BaseActivity) mActivity).showProgress(false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("addressdetail", address_detail_et.getText().toString()
				.trim());
		params.put("pic", picture_Url);// 图片地址
		params.put("addressname", address_name_et.getText().toString().trim());
		// The tag holds the id set by the picker's confirm button; appending "" turns the Object
		// tag into a String.
		params.put("type_id", address_type_tv.getTag() + "");
		RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(
				Constants.UPLOAD_ADDRESS, params);
		requestInfo.setRequestCallBack(new PResponseCallBack(KCBaseBean.class,
				false, mActivity) {
			@Override
			public void onSuccess(BaseBean baseBean) {
				((BaseActivity) mActivity).dissmissProgress();
				ToastUtils.showShortToast(((KCBaseBean) baseBean).getMessage());
				// On success the whole activity closes; on error or failure the form stays open
				// with its input kept for another try.
				mActivity.finish();
			}

			@Override
			public void onError(String code, String description) {
				super.onError(code, description);
				((BaseActivity) mActivity).dissmissProgress();
			}

			@Override
			public void onRequestFailure(String description) {
				super.onRequestFailure(description);
				((BaseActivity) mActivity).dissmissProgress();
			}
		});
		((BaseActivity) mActivity).sendHttpClientRequest(mActivity,
				requestInfo);
	}

	/**
	 * 获取系统图片
	 */
	private String getSelectedPic(Intent data) {
		// Stays null and is returned as null when any step throws, for example a null Uri, a null
		// cursor from the query, or no DATA column, because the exception is caught and logged.
		String picturePath = null;
		try {
			Uri imgUri = data.getData();
			// 创建游标，查询数据库
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = mActivity.getContentResolver().query(
					imgUri, proj, null, null, null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// 将游标移至开头
			actualimagecursor.moveToFirst();
			// 读取图片路径
			picturePath = actualimagecursor
					.getString(actual_image_column_index);
			actualimagecursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return picturePath;
	}

	/**
	 * 弹出上传地址popwindow
	 */
	private void selectPhoto() {
		// The popup's three items route back into this fragment's onClick, where photograph,
		// select_photo and cancle_button are handled.
		View popwindow_authentication_layout = PopupWindowUtils
				.showPopupWithLayout(
						R.layout.authentication_select_pic_layout, mActivity);
		photograph = (TextView) popwindow_authentication_layout
				.findViewById(R.id.photograph);
		photograph.setOnClickListener(this);
		select_photo = (TextView) popwindow_authentication_layout
				.findViewById(R.id.select_photo);
		select_photo.setOnClickListener(this);
		cancle_button = (TextView) popwindow_authentication_layout
				.findViewById(R.id.cancle_button);
		cancle_button.setOnClickListener(this);
	}

	/**
	 * 从相机获取图片
	 */
	protected void getImageFromCamera() {
		// The camera starts only when getImageFilePath found mounted storage and set cameraFile.
		if (getImageFilePath()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imgUri = Uri.fromFile(cameraFile);
			// EXTRA_OUTPUT makes the camera app save the full image at this Uri, which the
			// TAKE_PHOTO branch later reads from cameraFile.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
			startActivityForResult(intent, TAKE_PHOTO);
		}
	}

	/**
	 * 从图库中选择图片
	 */
	private void selectPicFromLocal() {
		Intent intent = new Intent(
				Intent.ACTION_GET_CONTENT);
		// Limits the chooser to images; the result arrives in onActivityResult under
		// CHOOSE_PICTURE.
		intent.setType("image/*");
		startActivityForResult(intent, CHOOSE_PICTURE);
	}

	/**
	 * 拍照图片路径获取
	 */
	private boolean getImageFilePath() {
		boolean flag = true;
		// Returns false with a toast when external storage is not mounted, leaving cameraFile
		// unchanged; otherwise cameraFile points at a new name from PictureUtil in the public DCIM
		// directory, and the camera app writes the file itself.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showLongToast("SD卡不存在，不能拍照");
			flag = false;
			return flag;
		} else {
			cameraFile = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					PictureUtil.getImageFileName());
			return flag;
		}
	}
}
