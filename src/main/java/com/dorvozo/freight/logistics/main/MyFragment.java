/*
 * Runs the "my" profile tab: it shows the user's company name, role, verification label,
 * member-application badge, avatar and update badge, and offers avatar change, sharing, web pages,
 * a support call and settings. In onResume, a logged-out user gets placeholder data; otherwise the
 * cached profile JSON is drawn at once and then refreshed from the server, and every success
 * rewrites that cache. One onClick handles the fragment's own views and the buttons of both popups
 * it opens. Changing the avatar is a chain of results: popup, then camera or gallery, then crop,
 * then a JPEG written to cameraFile, then upload; cameraFile carries the file between these steps
 * and survives in the saved state.
 */
package com.dorvozo.freight.logistics.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvozo.freight.bean.BaseBean;
import com.dorvozo.freight.cache.sharedpreference.SpUtil;
import com.dorvozo.freight.http.RequestInfo;
import com.dorvozo.freight.logistics.R;
import com.dorvozo.freight.logistics.base.BaseActivity;
import com.dorvozo.freight.logistics.base.BaseFragment;
import com.dorvozo.freight.logistics.common.activity.CommonActivity;
import com.dorvozo.freight.logistics.common.activity.WebActivity;
import com.dorvozo.freight.logistics.common.callback.PResponseCallBack;
import com.dorvozo.freight.logistics.login.LoginFragment;
import com.dorvozo.freight.logistics.login.LoginRegistActivity;
import com.dorvozo.freight.logistics.main.bean.MyBean;
import com.dorvozo.freight.logistics.main.home.bean.UploadPictureBean;
import com.dorvozo.freight.logistics.mine.MineMemberApplyFragment;
import com.dorvozo.freight.logistics.mine.manager.RoundImageView;
import com.dorvozo.freight.logistics.mine.settings.SettingFragment;
import com.dorvozo.freight.logistics.options.Constants;
import com.dorvozo.freight.logistics.share.BaseShareControl;
import com.dorvozo.freight.logistics.share.QQShare;
import com.dorvozo.freight.logistics.share.SmsShare;
import com.dorvozo.freight.logistics.share.WeChatCircleShare;
import com.dorvozo.freight.logistics.share.WeChatShare;
import com.dorvozo.freight.logistics.utils.DeviceUtils;
import com.dorvozo.freight.logistics.utils.JsonUtils;
import com.dorvozo.freight.logistics.utils.PictureUtil;
import com.dorvozo.freight.logistics.utils.PopupWindowUtils;
import com.dorvozo.freight.logistics.utils.ScreenUtils;
import com.dorvozo.freight.logistics.utils.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Registers itself as the click listener for every clickable view, including views inside popups,
 * so all click routing lives in onClick.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {
    private static final long serialVersionUID = 1L;
    private View fragment_my;//引入布局

    private RoundImageView img_touxiang;
    private RelativeLayout rl_memberapply,rl_shar_prize, rl_mine_friend, rl_mine_service,rl_common_problem,rl_set;
    private TextView tv_customer_phone,tv_memberapply_num;
    private ImageView iv_red_point_memberapply, iv_red_point_set;
    private TextView textView, tv_user_company_name, tv_user_role, tv_verify_status;
    private Button btn_popwindow_dismiss;
    private ImageView shar_weixin, shar_weixinquan, shar_sms, shar_qq;
    private View popup;
    private BaseShareControl shareControl;
    /**
     * Copied from each profile body in initmyMessage and passed to SettingFragment; 0 hides the
     * settings red dot and 1 shows it.
     */
    private int have_new_version=0;
    /**
     * Built lazily by getDisplayImageOptions and reused for every remote avatar load.
     */
    DisplayImageOptions imageOptions;
    /**
     * Picked by getImageFilePath before the camera or gallery opens. The camera writes the photo
     * here, and the cropped bitmap later overwrites it as a JPEG that is uploaded, so every result
     * step depends on this one field.
     */
    private File cameraFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera or crop app may outlive this process; the file it writes to is kept in the
        // saved state.
        if (savedInstanceState != null) {
            // If no file was saved, or a null was saved, cameraFile stays null here.
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written even when null; the key must match the one read in onCreate.
        outState.putSerializable("cameraFile", cameraFile);
    }

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        // Created before the layout so that initData, which sets its text, finds it non-null.
        textView = new TextView(mActivity);
        // Inflated with no parent and returned as the fragment's root view.
        fragment_my = View.inflate(mActivity, R.layout.fragment_my, null);
        img_touxiang = (RoundImageView) fragment_my.findViewById(R.id.img_touxiang);
        rl_memberapply = (RelativeLayout) fragment_my.findViewById(R.id.rl_memberapply);
        rl_shar_prize = (RelativeLayout) fragment_my.findViewById(R.id.rl_shar_prize);
        rl_mine_friend = (RelativeLayout) fragment_my.findViewById(R.id.rl_mine_friend);
        rl_mine_service = (RelativeLayout) fragment_my.findViewById(R.id.rl_mine_service);
        rl_common_problem = (RelativeLayout) fragment_my.findViewById(R.id.rl_common_problem);
        rl_set = (RelativeLayout) fragment_my.findViewById(R.id.rl_set);
        tv_customer_phone = (TextView) fragment_my.findViewById(R.id.tv_customer_phone);
        tv_memberapply_num = (TextView) fragment_my.findViewById(R.id.tv_memberapply_num);
        iv_red_point_memberapply = (ImageView) fragment_my.findViewById(R.id.iv_red_point_memberapply);
        iv_red_point_set = (ImageView) fragment_my.findViewById(R.id.iv_red_point_set);
        tv_user_company_name = (TextView) fragment_my.findViewById(R.id.tv_user_company_name);
        tv_user_role = (TextView) fragment_my.findViewById(R.id.tv_user_role);
        tv_verify_status = (TextView) fragment_my.findViewById(R.id.tv_verify_status);
        // Must run after every lookup above, because initListener dereferences these fields.
        initListener();
        return fragment_my;
    }

    private void initListener() {
        img_touxiang.setOnClickListener(this);
        rl_mine_friend.setOnClickListener(this);
        rl_mine_service.setOnClickListener(this);
        rl_set.setOnClickListener(this);
        rl_memberapply.setOnClickListener(this);
        rl_shar_prize.setOnClickListener(this);
        rl_common_problem.setOnClickListener(this);
    }


    @Override
    public void initData(FragmentManager fragmentManager) {
        textView.setText("我的");
    }

    @Override
    public void onResume() {
        super.onResume();
        // An empty user_id means nobody is logged in. A bare body marked with the not-logged-in
        // label goes through initmyMessage so the text avatar is kept, and the return skips the
        // network request.
        if(TextUtils.isEmpty(SpUtil.getString("user_id", ""))){
            img_touxiang.setImageBitmap(PictureUtil.getTxtImage());
            MyBean myBean = new MyBean();
            myBean.databody = myBean.new MyBeanBody();
            myBean.databody.isLoging = "未登录";
            initmyMessage(myBean.databody);
            return;
        }
        // Shows the JSON saved by the last successful request right away, before initHttpData
        // refreshes it. It is null-checked because there may be no cache yet.
        MyBean bean= JsonUtils.parser(SpUtil.getString("user_companyname", null),MyBean.class);
        if(bean!=null&&bean.databody!=null){
            initmyMessage(bean.databody);
        }
        initHttpData();
    }
    private void initHttpData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Sends the app's version code as a string; the have_new_version value in the response
        // drives the settings badge.
        params.put("version_num",DeviceUtils.getVersionCode(mActivity)+"");
        params.put("app_type","1");
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.COMPANYNAME, params);
        requestInfo.setRequestCallBack(new PResponseCallBack(MyBean.class, false, mActivity) {
            @Override
            public void onSuccess(BaseBean bean) {
                // The whole response is cached under the same key that onResume reads. This
                // happens before the databody check, so a response without a body still replaces
                // the cache.
                SpUtil.putString("user_companyname",JsonUtils.String2Jison((MyBean) bean));
                if (((MyBean)bean).databody != null) {
                    initmyMessage(((MyBean)bean).databody);
                }
            }
            @Override
            public void onError(String code, String message) {
                // Both failure callbacks only defer to the base class; the views keep whatever the
                // cache last showed.
                super.onError(code, message);
            }
            @Override
            public void onRequestFailure(String message) {
                super.onRequestFailure(message);
            }
        });
        ((BaseActivity)mActivity).sendVolleyRequest(requestInfo);
    }

    private void initmyMessage(MyBean.MyBeanBody databody) {
        // Saved only when non-empty, so a response without a mobile number does not erase the
        // stored one.
        if(!TextUtils.isEmpty(databody.user_mobile)){
            SpUtil.putString("mobile", databody.user_mobile);
        }
        // With a company name, the second line shows the role, or the mobile if the role is empty.
        // Without one, the mobile moves to the first line and the second is cleared.
        if (!TextUtils.isEmpty(databody.user_company_name)) {
            tv_user_company_name.setText(databody.user_company_name);
            if (!TextUtils.isEmpty(databody.user_role)) {
                tv_user_role.setText(databody.user_role);
            } else {
                tv_user_role.setText(databody.user_mobile);
            }
        } else {
            tv_user_company_name.setText(databody.user_mobile);
            tv_user_role.setText("");
        }
        // An empty status defaults to 1, which shows blank text. Codes 0, 2 and 3 map to labels;
        // any other number matches no case and leaves the previous label on screen.
        int verify_status = 1;
        if(!TextUtils.isEmpty(databody.verify_status)){
            verify_status = Integer.parseInt(databody.verify_status);
        }
        switch (verify_status) {
            case 1:
                tv_verify_status.setText("");
                break;
            case 0:
                tv_verify_status.setText("已认证");
                break;
            case 2:
                tv_verify_status.setText("未认证");
                break;
            case 3:
                tv_verify_status.setText("审核中");
                break;
        }
        // A related enterprise name takes over the count slot and leaves the red dot as it was.
        // Otherwise members_apply 0 or 1 hides or shows the dot, and the count is shown unless it
        // is 0; for example 5 shows "5" and 0 shows blank.
        if(!TextUtils.isEmpty(databody.related_enterprise)){
            tv_memberapply_num.setText("");
            tv_memberapply_num.setText(databody.related_enterprise);
        }else {
            if(databody.members_apply==0){
                iv_red_point_memberapply.setVisibility(View.GONE);
            }else if(databody.members_apply==1){
                iv_red_point_memberapply.setVisibility(View.VISIBLE);
            }
            if(databody.members_apply_num==0){
                tv_memberapply_num.setText("");
            }else{
                tv_memberapply_num.setText(databody.members_apply_num+"");
            }
        }

        // Avatar priority: a remote URL, loaded with the default-avatar options; then, for a
        // logged-in user, the default drawable through the image loader's drawable scheme; and
        // only for the not-logged-in marker, the generated text image.
        if(!TextUtils.isEmpty(databody.user_company_url)){
            ((BaseActivity) mActivity).getImageLoader().displayImage(databody.user_company_url, img_touxiang, getDisplayImageOptions());
        }else if(!"未登录".equals(databody.isLoging)){
            ((BaseActivity) mActivity).getImageLoader().displayImage("drawable://" + R.drawable.avatar_default, img_touxiang);
        }else{
            img_touxiang.setImageBitmap(PictureUtil.getTxtImage());
        }
        // Kept so the settings screen can be told about the update flag.
        have_new_version = databody.have_new_version;
        if(databody.have_new_version==0){
            iv_red_point_set.setVisibility(View.GONE);
        }else if(databody.have_new_version==1){
            iv_red_point_set.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Casts mActivity to BaseActivity, so the host activity must be one.
     */
    public DisplayImageOptions getDisplayImageOptions() {
        if (imageOptions == null) {
            imageOptions = ((BaseActivity) mActivity).getDisplayImageOptions(R.drawable.avatar_default);
        }
        return imageOptions;
    }

    @Override
    public void onClick(View v) {
        // A fast repeat click is dropped entirely. Both intents are built up front, and each case
        // uses the one it needs.
        if (!ScreenUtils.isFastClick()){
            Intent webIntent = new Intent(mActivity, WebActivity.class);
            Intent intent = new Intent(mActivity, CommonActivity.class);
            switch (v.getId()) {
                // These three ids belong to the popup opened by selectPhoto, which routes its
                // clicks here.
                case R.id.photograph://相机
                    getImageFromCamera();
                    break;
                case R.id.select_photo://相册
                    selectPicFromLocal();
                    break;
                case R.id.cancle_button://取消
                    PopupWindowUtils.cancelPopup(mActivity);
                    break;
                case R.id.img_touxiang:
                    // The avatar and member-application entries need a login; without one they
                    // open the login screen and return before doing anything else.
                    if(TextUtils.isEmpty(SpUtil.getString("user_id", ""))){
                        Intent loginIntent = new Intent(mActivity, LoginRegistActivity.class);
                        loginIntent.putExtra("Fragment", new LoginFragment());
                        mActivity.startActivity(loginIntent);
                        return;
                    }
                    selectPhoto();
                    break;
                case R.id.rl_memberapply:
                    if(TextUtils.isEmpty(SpUtil.getString("user_id", ""))){
                        Intent intentLogin = new Intent(mActivity, LoginRegistActivity.class);
                        intentLogin.putExtra("Fragment", new LoginFragment());
                        mActivity.startActivity(intentLogin);
                        return;
                    }
                    intent.putExtra("Fragment", new MineMemberApplyFragment());
                    startActivity(intent);
                    // The dot is hidden locally only; the next profile refresh can show it again.
                    iv_red_point_memberapply.setVisibility(View.GONE);
                    break;
                case R.id.rl_shar_prize:
                    webIntent.putExtra("title","推荐有奖");
                    webIntent.putExtra("url","http://www.freight.example/html/h5/app/recommend.html");
                    startActivity(webIntent);
                    break;
                case R.id.rl_mine_friend:
                    popup = PopupWindowUtils.showPopupWithLayout(R.layout.popwindow_mine,mActivity);
                    initPopWindow(popup);
                    break;
                case R.id.rl_mine_service:
                    // Dashes are removed from the displayed number before dialing, so
                    // "400-123-4567" becomes "4001234567".
                    String phone = tv_customer_phone.getText().toString().replace("-", "").trim();
                    PopupWindowUtils.callMobile(phone,mActivity);
                    break;
                case R.id.rl_common_problem:
                    webIntent.putExtra("title","常见问题");
                    webIntent.putExtra("url","http://www.freight.example/html/h5/app/t_solve.html");
                    startActivity(webIntent);
                    break;
                case R.id.rl_set:
                    // Passes the last update flag on, so settings can show the same new-version
                    // state.
                    intent.putExtra("Fragment", new SettingFragment(have_new_version));
                    startActivity(intent);
                    break;
                case R.id.shar_weixin:
                    // The share buttons only choose which share handler is kept; onActivityResult
                    // later forwards results to it.
                    shareControl = new WeChatShare(mActivity);
                    break;
                case R.id.shar_weixinquan:
                    shareControl = new WeChatCircleShare(mActivity);
                    break;
                case R.id.shar_sms:
                    shareControl = new SmsShare(mActivity);
                    break;
                case R.id.shar_qq:
                    shareControl = new QQShare(mActivity);
                    break;
                case R.id.btn_popwindow_dismiss:
                    PopupWindowUtils.cancelPopup(mActivity);
                    break;
            }
        }
    }

    /**
     * Needs the view returned by showPopupWithLayout, since the share buttons live in that popup,
     * not in the fragment layout.
     */
    private void initPopWindow(View popup) {
        btn_popwindow_dismiss = (Button) popup.findViewById(R.id.btn_popwindow_dismiss);
        shar_weixin = (ImageView) popup.findViewById(R.id.shar_weixin);
        shar_weixinquan = (ImageView) popup.findViewById(R.id.shar_weixinquan);
        shar_sms = (ImageView) popup.findViewById(R.id.shar_sms);
        shar_qq = (ImageView) popup.findViewById(R.id.shar_qq);
        initPoPWindowLitener();
    }
    private void initPoPWindowLitener() {
        btn_popwindow_dismiss.setOnClickListener(this);
        shar_weixin.setOnClickListener(this);
        shar_weixinquan.setOnClickListener(this);
        shar_sms.setOnClickListener(this);
        shar_qq.setOnClickListener(this);
    }


    // 相机/相册弹窗
    private TextView photograph;
    private TextView select_photo;
    private TextView cancle_button;
    /**
     * The request codes tell onActivityResult which step of the avatar chain has returned.
     */
    public static final int TAKE_PHOTO = 2;
    public static final int CHOOSE_PICTURE = 3;
    public static final int REQUEST_CODE_CROP = 4;
    /**
     * Shows the camera, album and cancel choices and points all three at onClick.
     */
    private void selectPhoto() {
        View showPopup = PopupWindowUtils.showPopupWithLayout(R.layout.authentication_select_pic_layout,mActivity);
        photograph = (TextView) showPopup.findViewById(R.id.photograph);
        photograph.setOnClickListener(this);
        select_photo = (TextView) showPopup.findViewById(R.id.select_photo);
        select_photo.setOnClickListener(this);
        cancle_button = (TextView) showPopup.findViewById(R.id.cancle_button);
        cancle_button.setOnClickListener(this);
    }

    /***
     * 从相机获取
     */
    protected void getImageFromCamera() {
        // Stops when external storage is not mounted; otherwise cameraFile has just been set to a
        // new file.
        if (getImageFilePath()) {
            Intent cameraIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            // Because of EXTRA_OUTPUT, the camera writes the full image to cameraFile, which is
            // why the TAKE_PHOTO result crops that file instead of reading the returned intent.
            Uri imageUri = Uri.fromFile(cameraFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent, TAKE_PHOTO);
        }
    }
    /***
     * 裁剪图片
     */
    public void startPhotoZoom( Uri uri) {
        // The crop result comes back under REQUEST_CODE_CROP, the last step of the avatar chain.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX,aspectY 是宽高的比例,这里设置正方形
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        // Makes the crop return the 100x100 bitmap in the result extras under "data", which
        // REQUEST_CODE_CROP reads.
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }
    /**
     * 从本地获取
     */
    private void selectPicFromLocal() {
        // A gallery pick also needs cameraFile, because the cropped image is later written there
        // before upload.
        if (getImageFilePath()) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, CHOOSE_PICTURE);
        }
    }

    /***
     * 获取图片存储路径
     */
    private boolean getImageFilePath() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            ToastUtils.showLongToast("SD卡不存在，不能拍照");
            return false;
        } else {
            // A new file in the public DCIM directory, named by PictureUtil.
            cameraFile = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                    PictureUtil.getImageFileName());
            return true;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the chosen share handler first, whatever its request code.
        if(shareControl!=null){
            shareControl.setSSOHandler(requestCode,resultCode,data);
        }
        // Any popup still open is dismissed on every returning result.
        PopupWindowUtils.cancelPopup(mActivity);
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera result is cropped from the file it wrote, while a gallery result
                    // is cropped from the picked content Uri.
                    startPhotoZoom(Uri.fromFile(cameraFile));
                }
                break;
            case CHOOSE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    startPhotoZoom(data.getData());
                }
                break;
            case REQUEST_CODE_CROP:
                // A cancelled or failed crop carries no bitmap, so each link is checked before the
                // bitmap is read.
                if(resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null
                        && data.getExtras().getParcelable("data") != null) {
                    Bitmap bitmap=data.getExtras().getParcelable("data");
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(cameraFile);
                        // Compressed as a JPEG at quality 50 over cameraFile, and uploaded only
                        // after the stream is closed.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fileOutputStream);
                        fileOutputStream.close();
                        upLoadImage(cameraFile.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.showLongToast("头像上传失败");
                    }
                }
                break;
        }
        // The base class sees the result only after this fragment has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void upLoadImage(String path) {
        HashMap<String, String> para = new HashMap<String, String>();
        // The path is sent with a "file:" prefix, along with flags marking the image as an avatar
        // without a watermark.
        para.put("file", "file:"+path );
        para.put("is_avatar","true");
        para.put("no_watermark","true");
        RequestInfo requestInfo = ((BaseActivity) mActivity).postRequestInfo(Constants.UPDATE_AVATAR, para);
        requestInfo.setRequestCallBack(new PResponseCallBack(UploadPictureBean.class, false, mActivity) {
            @Override
            public void onSuccess(BaseBean bean) {
                ToastUtils.showLongToast("头像上传成功");
                ((BaseActivity) mActivity).getImageLoader().displayImage(((UploadPictureBean) bean).databody.avatar_url, img_touxiang, getDisplayImageOptions());
            }
        });
        ((BaseActivity) mActivity).sendHttpClientRequest(mActivity,requestInfo);
    }

}
