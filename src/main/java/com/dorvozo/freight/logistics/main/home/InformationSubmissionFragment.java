/*
 * Runs the home-screen information-report form: an info type picked from a popup list, a picture,
 * and text with a remaining-character counter. Tapping the picture opens a popup offering camera
 * or gallery, and each choice starts an activity whose result returns to onActivityResult under
 * TAKE_PHOTO or CHOOSE_PICTURE. The chosen image is shown in info_picture_iv through the host
 * BaseActivity's image loader. Once loading completes, the bitmap is compressed and the file is
 * posted by upLoadImage. cameraFile is shared state: getImageFilePath sets it before the camera
 * starts, and instance state saves and restores it so the camera result can still read it.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.bean.KCBaseBean;
import com.dorvozo.freight.http.RequestCallBack;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.utils.PictureUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.HashMap;

/**
 * 信息上报
 * <br/>描述: 首页——信息上报界面
 */
public class InformationSubmissionFragment extends BaseFragment implements
		View.OnClickListener {
	View fragment_information_submission;
	TextView center_title;
	TextView right_text;
	RelativeLayout info_type_rl;
	TextView info_type_tv;
	TextView text_input_label_tv;
	ImageView info_picture_iv;
	TextView speech_input_label_tv;
	EditText text_input_et;
	TextView remain_words_tv;
	Button info_submission_btn;
	private static final long serialVersionUID = 1L;
	/**
	 * These three are bound by selectPhoto from the picture-source popup; the type popup in
	 * onClick uses its own local cancle_button instead.
	 */
	TextView photograph;
	TextView select_photo;
	TextView cancle_button;
	/**
	 * Destination of the camera capture, set by getImageFilePath and read when the TAKE_PHOTO
	 * result arrives.
	 */
	private File cameraFile;
	/** 拍照 */
	public static final int TAKE_PHOTO = 2;
	/** 相册选取 */
	public static final int CHOOSE_PICTURE = 3;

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
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title and right-hand text are looked up in the host activity's views, not in this
		// fragment's layout, and initData later sets their text.
		center_title = (TextView) getActivity()
				.findViewById(R.id.center_title);
		right_text = (TextView) getActivity().findViewById(R.id.right_text);
		fragment_information_submission = View.inflate(mActivity,
				R.layout.fragment_information_submission, null);
		info_type_rl = (RelativeLayout) fragment_information_submission
				.findViewById(R.id.info_type_rl);
		info_type_tv = (TextView) fragment_information_submission
				.findViewById(R.id.info_type_tv);
		info_picture_iv = (ImageView) fragment_information_submission
				.findViewById(R.id.info_picture_iv);
		text_input_et = (EditText) fragment_information_submission
				.findViewById(R.id.text_input_et);
		remain_words_tv = (TextView) fragment_information_submission
				.findViewById(R.id.remain_words_tv);
		info_submission_btn = (Button) fragment_information_submission
				.findViewById(R.id.info_submission_btn);
		info_type_rl.setOnClickListener(this);
		info_picture_iv.setOnClickListener(this);
		info_submission_btn.setOnClickListener(this);
		text_input_et.addTextChangedListener(new TextWatcher() { // 对编辑框监听，一旦改变就监听
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Counts down from 200 by the current length, so 35 typed characters show
				// 剩余165个字符.
				int remainWordsNum = 200 - s.length();
				remain_words_tv.setText("剩余" + remainWordsNum + "个字符");
			}
		});

		return fragment_information_submission;
	}

	@Override
	public void initData(FragmentManager fm) {
		super.initData(fm);
		center_title.setText("信息上报");
		right_text.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tap builds a fresh popup, adapter and listeners; picking a row copies its text into
		// info_type_tv and dismisses the popup.
		case R.id.info_type_rl:
			// 弹出PopupWindow
			View infoTypePopupWindow = PopupWindowUtils
					.showPopupWithLayout(
							R.layout.popup_info_submission_type,
							mActivity);
			TextView cancle_button = (TextView) infoTypePopupWindow
					.findViewById(R.id.cancle_button);
			// Routes back to onClick, whose cancle_button case calls cancelPopup.
			cancle_button.setOnClickListener(this);
			ListView info_type_list = (ListView) infoTypePopupWindow
					.findViewById(R.id.info_type_list);
			// 数据
			final String[] arr_data = {
					"数据1",
					"数据2",
					"数据3",
					"数据4"};
			final ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(
					mActivity,
					R.layout.simple_info_submission_list_item, arr_data);
			info_type_list.setAdapter(arr_adapter);
			info_type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the same arr_data that feeds the adapter, so the shown row
					// and the copied text always match.
					info_type_tv.setText(arr_data[position]);
					PopupWindowUtils
							.cancelPopup(mActivity);
				}
			});
			break;
		case R.id.info_picture_iv:
			// 选择照片
			selectPhoto();
			break;
		// photograph and select_photo exist only in the popup built by selectPhoto, so these cases
		// run only after that popup is shown.
		case R.id.photograph:
			// 拍照
			getImageFromCamera();
			break;
		case R.id.select_photo:
			// 从相册选取
			selectPicFromLocal();
			break;
		case R.id.cancle_button:
			PopupWindowUtils
					.cancelPopup(mActivity);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The popup is dismissed first, whatever the request code or result.
		PopupWindowUtils.cancelPopup(mActivity);
		switch (requestCode) {
		case TAKE_PHOTO:
			// A cancelled capture keeps the previous picture and uploads nothing.
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			// 到图片压缩
			((BaseActivity) mActivity).getImageLoader().displayImage(
					"file://" + cameraFile.getPath(), info_picture_iv,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String s, View view) {

						}

						@Override
						public void onLoadingFailed(String s, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String s, View view,
								Bitmap bitmap) {
							File compressFile = PictureUtil
									.compressBmpToFile(bitmap);
							if (compressFile != null) {
								upLoadImage(compressFile.getPath());

							} else {
								// If compression returns no file, the uncompressed capture is
								// uploaded instead.
								upLoadImage(cameraFile.getPath());
							}
						}

						@Override
						public void onLoadingCancelled(String s, View view) {

						}
					});
			break;
		case CHOOSE_PICTURE:
			if (resultCode != Activity.RESULT_OK) {
				break;
			}
			// A null path means the gallery URI could not be resolved to a file, and the user gets
			// a toast instead of a preview.
			if (null != getSelectedPic(data)) {
				((BaseActivity) mActivity).getImageLoader().displayImage(
						"file://" + getSelectedPic(data), info_picture_iv,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String s, View view) {

							}

							@Override
							public void onLoadingFailed(String s, View view,
									FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String s, View view,
									Bitmap bitmap) {
								File compressFile = PictureUtil
										.compressBmpToFile(bitmap);
								if (compressFile != null) {
									upLoadImage(compressFile.getPath());

								} else {
									// Falls back to the path resolved from the gallery intent when
									// compression returns no file.
									upLoadImage(getSelectedPic(data));
								}
							}

							@Override
							public void onLoadingCancelled(String s, View view) {

							}
						});
			} else {
				ToastUtils.showLongToast("未选中正确图片");
			}
			break;

		default:
			break;
		}// end switch
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 上传图片
	 *
	 * @param path
	 *            图片路径
	 */
	private void upLoadImage(String path) {
		// The image path is sent under the key upKey, prefixed with file:, in a map built anew on
		// each call.
		HashMap<String, String> params = new HashMap<>();
		params.put("upKey", "file:" + path);
		String url = "";
		RequestInfo requestInfo = ((BaseActivity) mActivity)
				.postRequestInfo(url, params);
		requestInfo.setRequestCallBack(new RequestCallBack(KCBaseBean.class) {
			@Override
			public void onSuccess(BaseBean result) {
			}

			@Override
			public void onRequestFailure(String result) {
			}

			@Override
			public void onError(String code, String errMsg) {
			}
		});

		((BaseActivity) mActivity).sendHttpClientRequest(mActivity, requestInfo);

	}// end upLoadImage

	/**
	 * 获取从相册选择的图片路径
	 *
	 * @param data
	 *            选择图片的intent
	 * @return 图片路径
	 */
	private String getSelectedPic(Intent data) {
		// Reads the DATA column of the first row for the returned URI; any exception, such as a
		// null intent or cursor, is printed and null is returned.
		String path = null;
		try {
			Uri imgUri = data.getData();
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = mActivity.getContentResolver().query(imgUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return path;
	}// end getSelectedPic

	/**
	 * 弹出选择图片方式的窗口
	 *
	 */
	private void selectPhoto() {
		// Binds the popup's three buttons to this fragment so onClick handles the camera, gallery
		// and cancel choices.
		View popupWind = PopupWindowUtils.showPopupWithLayout(
				R.layout.authentication_select_pic_layout, mActivity);
		photograph = (TextView) popupWind.findViewById(R.id.photograph);
		photograph.setOnClickListener(this);
		select_photo = (TextView) popupWind.findViewById(R.id.select_photo);
		select_photo.setOnClickListener(this);
		cancle_button = (TextView) popupWind.findViewById(R.id.cancle_button);
		cancle_button.setOnClickListener(this);
	}

	/**
	 * 获取拍照图片
	 */
	protected void getImageFromCamera() {

		// The camera starts only when getImageFilePath has set cameraFile; otherwise its toast is
		// the only feedback.
		if (getImageFilePath()) {
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full image to this file URI, which is why the TAKE_PHOTO
			// result reads cameraFile rather than the returned intent.
			Uri imageUri = Uri.fromFile(cameraFile);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(cameraIntent, TAKE_PHOTO);

		}
	}// end getImageFromCamera

	/**
	 * 从本地相册获取图片
	 */
	private void selectPicFromLocal() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, CHOOSE_PICTURE);
	}// end selectPicFromLocal

	/**
	 * Returns false with a toast when external storage is not mounted; otherwise it points
	 * cameraFile at the name from PictureUtil.getImageFileName inside the public DCIM directory
	 * and returns true.
	 */
	private boolean getImageFilePath() {
		boolean tag = true;
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			ToastUtils.showLongToast("SD卡不存在，不能拍照");
			tag = false;

		} else {
			cameraFile = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
					PictureUtil.getImageFileName());
		}
		return tag;
	}
}
