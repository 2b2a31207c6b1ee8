/*
 * Company certification form that inflates its layout, fills the host activity's title bar, and
 * handles every click in one onClick. Tapping one of three certificate images records that view's
 * id in photoType and opens a popup whose camera, gallery and cancel buttons route back to the
 * same onClick. The contact picker, camera and gallery answer through onActivityResult under
 * request codes 1, 2 and 3. A contact fills the name and phone fields, while a picture is
 * watermarked and shown in the view that photoType names. mCurrentPhotoPath and photoType survive
 * recreation through the saved-state bundle.
 */
package com.dorvozo.freight.logistics.login;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.utils.DensityUtil;
import com.dorvozo.freight.logistics.utils.PictureUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;

import java.io.File;
import java.io.IOException;

/**
 * 认证申请
 *
 */
public class AuthenticationFragment extends BaseFragment implements OnClickListener{
	
	private static final long serialVersionUID = 3386055053365615002L;
	
	View registView;//申请注册View
	
	TextView center_title;// 标题文本
	TextView right_text;// 右侧文本
	
	EditText enterprise_name_et;//企业名称
	EditText enterprise_address_et;//企业地址
	EditText link_man_et;//联系人
	TextView link_man_tv;//从通信录选择联系人
	EditText mobile;//手机号码
	EditText landline_number;//固定电话
	EditText regist_address;//注册地址
	EditText business_licence_number;//营业执照号码
	/**
	 * The three certificate image views. photoType holds the id of one of them to say which view
	 * receives the next picture.
	 */
	ImageView business_licence_iv;
	ImageView organization_code_certificate_iv;
	ImageView tax_registration_certificate;
	Button login_btn;
	
	/**
	 * Absolute path of the file the camera is told to write. createImageFile sets it before the
	 * camera starts, and it is read back when request code 2 returns.
	 */
	private String mCurrentPhotoPath;
	public int photoType;
	/**
	 * Views of the picture-source popup, looked up again each time a certificate image is tapped.
	 */
	View popupView;// 选择照片布局
	TextView photograph;//拍照
	TextView select_photo;//从相册中选择
	TextView cancle_button;//取消
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The camera app may outlive this process; the photo's path and its target view are kept
		// in the saved state.
		if (savedInstanceState != null)
		{
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
			photoType = savedInstanceState.getInt("photoType");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
		outState.putInt("photoType", photoType);
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		
		// center_title and right_text belong to the host activity's layout, not to the inflated
		// form, so they are found through getActivity().
		center_title = (TextView) getActivity().findViewById(R.id.center_title);
		right_text = (TextView) getActivity().findViewById(R.id.right_text);
		right_text.setOnClickListener(this);
		
		registView = View.inflate(mActivity, R.layout.authentication, null);
		
		enterprise_name_et = (EditText) registView.findViewById(R.id.enterprise_name_et);
		enterprise_address_et = (EditText) registView.findViewById(R.id.enterprise_address_et);
		link_man_et = (EditText) registView.findViewById(R.id.link_man_et);
		mobile = (EditText) registView.findViewById(R.id.mobile);
		landline_number = (EditText) registView.findViewById(R.id.landline_number);
		regist_address = (EditText) registView.findViewById(R.id.regist_address);
		business_licence_number = (EditText) registView.findViewById(R.id.business_licence_number);
		
		link_man_tv = (TextView) registView.findViewById(R.id.link_man_tv);
		business_licence_iv = (ImageView) registView.findViewById(R.id.business_licence_iv);
		organization_code_certificate_iv = (ImageView) registView.findViewById(R.id.organization_code_certificate_iv);
		tax_registration_certificate = (ImageView) registView.findViewById(R.id.tax_registration_certificate);
		
		//设置图片View的宽高与营业执照图片View的测量宽高一致
		setFixImageViewWidthHeight(business_licence_iv);
		// The other two views copy business_licence_iv's measured size, so the call for
		// business_licence_iv must come first; that call measures the view and then reads its own
		// size back.
		setFixImageViewWidthHeight(organization_code_certificate_iv);
		setFixImageViewWidthHeight(tax_registration_certificate);
		
		link_man_tv.setOnClickListener(this);
		business_licence_iv.setOnClickListener(this);
		organization_code_certificate_iv.setOnClickListener(this);
		tax_registration_certificate.setOnClickListener(this);
		
		return registView;
	}
	
	/**
	 * Measures imageView with no size limit, then gives it business_licence_iv's measured width
	 * and height. The cast needs the view's parent to be a LinearLayout. The values are written in
	 * place into the view's existing LayoutParams object rather than passed through
	 * setLayoutParams.
	 */
	public void setFixImageViewWidthHeight(ImageView imageView){
		int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int h = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        imageView.measure(w, h);

        //得到指定的view的高
        int height = business_licence_iv.getMeasuredHeight();
        //得到指定的view的宽
        int width = business_licence_iv.getMeasuredWidth();

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        
        lp.height = height;
        lp.width = width;
	}
	@Override
	public void initData(FragmentManager fragmentManager)
	{
		super.initData(fragmentManager);
		// Uses center_title and right_text, which only initView assigns, so initView must have run
		// first.
		center_title.setText("认证申请");
		right_text.setText("暂不认证");
		
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		// Leaves the form by closing the host activity.
		case R.id.right_text://暂不认证
			mActivity.finish();
			break;
		case R.id.link_man_tv://从通信录选择联系人
			// 跳到页面联系人列表，选择联系人
			intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			// Request code 1 tells onActivityResult to read a contact from the returned uri.
			startActivityForResult(intent, 1);
			break;
		case R.id.business_licence_iv:
			// photoType records which image view the chosen picture is for. The popup's three
			// buttons are wired back to this onClick and handled by the photograph, select_photo
			// and cancle_button cases below.
			photoType = R.id.business_licence_iv;
			popupView = PopupWindowUtils.showPopupWithLayout(R.layout.authentication_select_pic_layout,mActivity);
			photograph = (TextView) popupView.findViewById(R.id.photograph);//拍照
			photograph.setOnClickListener(this);
			select_photo = (TextView) popupView.findViewById(R.id.select_photo);//从相册中选择
			select_photo.setOnClickListener(this);
			cancle_button = (TextView) popupView.findViewById(R.id.cancle_button);//取消
			cancle_button.setOnClickListener(this);
			
			break;
		case R.id.organization_code_certificate_iv:
			// Same flow as the business licence case, but targeting the organization code view.
			photoType = R.id.organization_code_certificate_iv;
			popupView = PopupWindowUtils.showPopupWithLayout(R.layout.authentication_select_pic_layout,mActivity);
			photograph = (TextView) popupView.findViewById(R.id.photograph);//拍照
			photograph.setOnClickListener(this);
			select_photo = (TextView) popupView.findViewById(R.id.select_photo);//从相册中选择
			select_photo.setOnClickListener(this);
			cancle_button = (TextView) popupView.findViewById(R.id.cancle_button);//取消
			cancle_button.setOnClickListener(this);
			break;
		case R.id.tax_registration_certificate:
			photoType = R.id.tax_registration_certificate;
			popupView = PopupWindowUtils.showPopupWithLayout(R.layout.authentication_select_pic_layout,mActivity);
			photograph = (TextView) popupView.findViewById(R.id.photograph);//拍照
			photograph.setOnClickListener(this);
			select_photo = (TextView) popupView.findViewById(R.id.select_photo);//从相册中选择
			select_photo.setOnClickListener(this);
			cancle_button = (TextView) popupView.findViewById(R.id.cancle_button);//取消
			cancle_button.setOnClickListener(this);
			break;
		case R.id.photograph://拍照
			takePhoto();
			break;
		case R.id.select_photo://从相册中选择
			selectPictureFromPhoto();
			break;
		case R.id.cancle_button://取消
			// Only dismisses the popup; photoType keeps the last tapped view.
			PopupWindowUtils.cancelPopup(mActivity);
			break;
		}

	}
	
	/**
	 * Asks a camera app to write the full-size photo to a new file through EXTRA_OUTPUT, under
	 * request code 2. If createImageFile throws, the exception is printed and no camera is
	 * started.
	 */
	private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()));
            startActivityForResult(takePictureIntent, 2);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Lets any app that returns image content supply a picture, under request code 3.
	 */
	private void selectPictureFromPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 3);
    }

    /**
     * Creates no file itself. It only builds the File object and records its path, which
     * onSaveInstanceState also keeps.
     */
    private File createImageFile() throws IOException {

        File image = new File(PictureUtil.getAlbumDir(), PictureUtil.getImageFileName());
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// The resultCode and null-intent checks keep a cancelled pick away from the queries. Only
		// the first phone row found is used, so a contact with several numbers fills mobile with
		// whichever row the provider returns first.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && intent != null)
		{
			Uri uri = intent.getData();
			// 得到ContentResolver对象
			ContentResolver cr = mActivity.getContentResolver();
			// 取得所选联系人的光标
			Cursor cursor = cr.query(uri, null, null, null, null);
			if (cursor.moveToFirst())
			{
				// 取得联系人姓名
				int nameFieldColumnIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				String contactName = cursor.getString(nameFieldColumnIndex);
				link_man_et.setText(contactName);
				// 取得电话号码 先取ID，通过ID查电话号码
				String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { contactId }, null);
				if (phone.moveToFirst())
				{
					String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					mobile.setText(""+usernumber);
				}
				phone.close();
			}
			cursor.close();
		}
		// Camera result. On success the photo at mCurrentPhotoPath is watermarked and shown; on
		// any other result that file is deleted. The popup is dismissed in both cases.
		if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                Bitmap bitmap = PictureUtil.getWaterMaskImage(mActivity, mCurrentPhotoPath);
                if (bitmap != null) {
                	// photoType picks the target view. A value matching none of the three ids,
                	// such as the default 0, leaves every view unchanged.
                	switch (photoType) {
					case R.id.business_licence_iv:
						business_licence_iv.setPadding(0, 0, 0, 0);//去除四周的内边距
						business_licence_iv.setScaleType(ScaleType.FIT_XY);//设置图片铺满控件
						business_licence_iv.setImageBitmap(bitmap);
						break;
					case R.id.organization_code_certificate_iv:
						organization_code_certificate_iv.setPadding(0, 0, 0, 0);
						organization_code_certificate_iv.setScaleType(ScaleType.FIT_XY);
						organization_code_certificate_iv.setImageBitmap(bitmap);
						break;
					case R.id.tax_registration_certificate:
						tax_registration_certificate.setPadding(0, 0, 0, 0);
						tax_registration_certificate.setScaleType(ScaleType.FIT_XY);
						tax_registration_certificate.setImageBitmap(bitmap);
						break;
					}
                }
            } else {
                PictureUtil.deleteTempFile(mCurrentPhotoPath);
            }
            PopupWindowUtils.cancelPopup(mActivity);
        }
		
		
		 // Gallery result. DensityUtil.getPath turns the returned uri into a file path, and the
		 // image there is watermarked and shown in the view named by photoType. Any exception
		 // along the way is printed and the views stay as they were. The popup is dismissed
		 // whatever the result.
		 if (requestCode == 3) {
			 //选择图片成功
			 if( resultCode == Activity.RESULT_OK){
				 Uri uri = intent.getData();
				 Log.d("=========", "==========="+uri);
				 if( uri != null ){
					 //处理图片回调后逻辑
		             try {
		            	 String path = DensityUtil.getPath(mActivity, uri);
		                 Bitmap bitmap = PictureUtil.getWaterMaskImage(mActivity, path);
		                 if(bitmap != null) {
		                	 switch (photoType) {
		 					case R.id.business_licence_iv:
		 						business_licence_iv.setPadding(0, 0, 0, 0);//去除四周的内边距
		 						business_licence_iv.setScaleType(ScaleType.FIT_XY);//设置图片铺满控件
		 						business_licence_iv.setImageBitmap(bitmap);
		 						break;
		 					case R.id.organization_code_certificate_iv:
		 						organization_code_certificate_iv.setPadding(0, 0, 0, 0);
		 						organization_code_certificate_iv.setScaleType(ScaleType.FIT_XY);
		 						organization_code_certificate_iv.setImageBitmap(bitmap);
		 						break;
		 					case R.id.tax_registration_certificate:
		 						tax_registration_certificate.setPadding(0, 0, 0, 0);
		 						tax_registration_certificate.setScaleType(ScaleType.FIT_XY);
		 						tax_registration_certificate.setImageBitmap(bitmap);
		 						break;
		 					}
		 				}
					} catch (Exception e) {
						e.printStackTrace();
					}
					 
				 }
			 }
			 PopupWindowUtils.cancelPopup(mActivity);
		 }
	}

}
