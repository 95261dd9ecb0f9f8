/*
 * Runs the personal settings screen, which fills a profile form from the "DATA_MYHOUSE"
 * preferences and lets the user edit and save it. A new head photo can come from the camera or the
 * album. Either image is passed to CropImageActivity with request code 3022, and the cropped file
 * path is kept in imgUrl. The save button trims the fields into the string fields, validates them
 * and calls sendRequestSet, which posts them with the optional Base64 photo. Only when the server
 * answers status 0 are the same values written back to preferences and the screen closed with
 * RESULT_OK. The gender code in flag is shared by initListener, onCheckedChanged and the request.
 */
package com.mimevia.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.lidroid.ViewUtils;
import com.lidroid.xview.annotation.ViewInject;
import com.mimevia.community.BaseApplication;
import com.mimevia.community.R;
import com.mimevia.community.app.DConfig;
import com.mimevia.community.net.RequestParam;
import com.mimevia.community.utils.Base64Util;
import com.mimevia.community.utils.EditCheckUtil;
import com.mimevia.community.utils.LodingWaitUtil;
import com.mimevia.community.utils.Logger;
import com.mimevia.community.utils.SharePreferenceUtil;
import com.mimevia.community.utils.StringUtils;
import com.mimevia.community.utils.ToastUtil;
import com.mimevia.community.utils.imgload.PictureUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 个人设置界面
 *
 */
public class SetActivity extends AbActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * MIME filter given to the album picker so that it lists images only.
     */
    public final static String IMAGE_UNSPECIFIED = "image/*";

    public final static int TAG1 = 1;

    /**
     * Request code for the album picker, matched in onActivityResult.
     */
    public final static int TAG2 = 2;

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.back_btn)
    private LinearLayout backBtn;

    @ViewInject(R.id.salebtn)
    private Button salebtn;

    @ViewInject(R.id.P_name)
    private EditText P_name;

    @ViewInject(R.id.r_name)
    private EditText r_name;

    @ViewInject(R.id.p_phone)
    private TextView p_phone;

    @ViewInject(R.id.m_email)
    private EditText m_email;

    @ViewInject(R.id.i_introduce)
    private EditText i_introduce;

    @ViewInject(R.id.man_btn)
    private RadioButton man_btn;

    @ViewInject(R.id.female_btn)
    private RadioButton female_btn;

    @ViewInject(R.id.radioGroup)
    private RadioGroup radioGroup;

    @ViewInject(R.id.take_photo)
    private Button takeBtn;

    @ViewInject(R.id.ablum_photo)
    private Button ablumBtn;
    @ViewInject(R.id.houseName)
    private TextView houseName;

    @ViewInject(R.id.idCardNum)
    private TextView idCardNum;

    @ViewInject(R.id.houseNum)
    private TextView houseNum;

    @ViewInject(R.id.photo)
    private ImageView photo;
    @ViewInject(R.id.idCardNumLinear)
    private LinearLayout idCardNumLinear;

    @ViewInject(R.id.houseNumLinear)
    private LinearLayout houseNumLinear;


    @ViewInject(R.id.houseNameLinear)
    private LinearLayout houseNameLinear;

    /**
     * Trimmed nickname taken when save is pressed. It is sent as "petname" and stored to
     * preferences only after a successful reply.
     */
    private String p_string;

    private String r_string;
    /**
     * Gender code, "1" for man_btn and "2" for female_btn. It is seeded from preferences, kept
     * current by onCheckedChanged and sent as "gender".
     */
    private String flag;

    private String mstring;

    /**
     * Phone text, which is only checked for being non-empty and is never sent.
     */
    private String pstring;

    private String industration;

    /**
     * Local path of the cropped head image. While it is empty, sendRequestSet adds no "upload"
     * parameter.
     */
    private String imgUrl = "";

    private LodingWaitUtil lodingUtil;

    private SharePreferenceUtil spData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setactivity);
        // Binds the @ViewInject fields by id. This must follow setContentView and come before
        // initListener, which uses every bound view.
        ViewUtils.inject(this);
        lodingUtil = new LodingWaitUtil(this);
        // Same preference file that the success handler writes to, so the form shows the last
        // saved profile.
        spData = new SharePreferenceUtil(this,
                "DATA_MYHOUSE");
        initListener();
    }

    /**
     *
     * 初始化事件监听
     */
    private void initListener() {
        title.setText("我的设置");
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        takeBtn.setOnClickListener(this);
        ablumBtn.setOnClickListener(this);
        salebtn.setOnClickListener(this);
        // Phone number is shown read-only from preferences; it is not editable here.
        p_phone.setEnabled(false);
        p_phone.setText(spData.getMobilePhone());
        radioGroup.setOnCheckedChangeListener(this);
        // A stored literal "null" string is shown as an empty field rather than the word null.
        P_name.setText(spData.getPetname().equals("null") ? "" : spData.getPetname());
        r_name.setText(spData.getRealName().equals("null") ? "" : spData.getRealName());
        m_email.setText(spData.getEmail().equals("null") ? "" : spData.getEmail());
        i_introduce.setText(spData.getIntroduce().equals("null") ? "" : spData.getIntroduce());
        // The head image is loaded only when a relative head URL is stored, prefixed with
        // DConfig.F_PHOTO_URL.
        if(!StringUtils.isEmpty(spData.getHeadUrl())){
            BaseApplication.mInstance.display(DConfig.F_PHOTO_URL + spData.getHeadUrl(),photo);
        }
        flag = spData.getGender();
        // The radio listener is already registered, so checking a button calls onCheckedChanged.
        // Any stored gender other than "1" therefore ends with female_btn checked and flag set to
        // "2".
        if ("1".equals(flag)) {
            man_btn.setChecked(true);
        } else {
            female_btn.setChecked(true);
        }

        // ID card, house number and house name rows are revealed only when the certification flag
        // is "1".
        if("1".equals(spData.getCertificationFlag())){
            idCardNumLinear.setVisibility(View.VISIBLE);
            houseNumLinear.setVisibility(View.VISIBLE);
            houseNameLinear.setVisibility(View.VISIBLE);
            String temp_idCard = spData.getIdCard();
            // Keeps the first and last three characters and stars the middle, so the length is
            // unchanged: 18 becomes 3+12+3, 15 becomes 3+9+3. For example, "110101199001011234"
            // becomes "110************234". Other lengths are shown as stored.
            if (temp_idCard.length()==18){
                temp_idCard = temp_idCard.substring(0,3)+"************"+temp_idCard.substring(temp_idCard.length() - 3, temp_idCard.length());
            } else if (temp_idCard.length()==15){
                temp_idCard = temp_idCard.substring(0,3)+"*********"+temp_idCard.substring(temp_idCard.length() - 3, temp_idCard.length());
            }

            idCardNum.setText(temp_idCard);
            // Turns the coded house number into a readable address, for example "2*5#3-12-01"
            // becomes "2期5栋3单元12层01室". Only the first two dashes are replaced, in that order.
            String temp_houseNum = (spData.getHourseNum()).replace("*", "期").replace("#", "栋").replaceFirst("-", "单元").replaceFirst("-", "层")+"室";
            houseNum.setText(temp_houseNum);
            houseName.setText(spData.getHouseName());
        }
    }

    /**
     * Routes results by request code: 3 is the camera, TAG2 is the album, 3022 is the crop screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("tag", "requestCode is " + requestCode);
        // A cancelled picker, camera or crop screen returns no data, so there is nothing to load.
        if (data == null) {
            return;
        }
        switch (requestCode){
            case Activity.RESULT_OK:
                String path = getIntent().getStringExtra("PATH");
                if (!StringUtils.isEmpty(path)){
                    Logger.d("tag", "path is "+path);
                    Bitmap bitmap = null;
                    try {
                        FileOutputStream out = new FileOutputStream(path);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        photo.setImageBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Album result: the content URI is resolved to a file path through the MediaStore DATA
            // column, then previewed and sent on to cropping.
            case TAG2:
                Uri uri = data.getData();
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                String pathAlbum = "";
                if (cursor != null) {
                    //最后根据索引值获取图片路径
                    int column_index = cursor.getColumnIndex(proj[0]);
                    // getColumnIndex gives -1 for a missing column and moveToFirst fails on an
                    // empty cursor. In either case pathAlbum stays "".
                    if (column_index >= 0 && cursor.moveToFirst()) {
                        pathAlbum = cursor.getString(column_index);
                    }
                    // The cursor is closed before decoding so it is released even though its value
                    // is no longer needed.
                    cursor.close();
                    Bitmap bm = PictureUtil.getSmallBitmap(pathAlbum);
                    photo.setImageBitmap(bm);
                }
                Intent albumIntent = new Intent(this, CropImageActivity.class);
                albumIntent = new Intent(this, CropImageActivity.class);
                albumIntent.putExtra("PATH", pathAlbum);
                // The crop screen's answer comes back through case 3022 below.
                startActivityForResult(albumIntent, 3022);
                break;
            // Camera result: the bitmap in the "data" extra is saved as a JPEG under
            // /sdcard/myImage/, and that file is handed to the crop screen.
            case 3:
                //设置文件保存路径这里放在跟目录下
                String path_cemra = Environment.getExternalStorageState();
                // Without mounted external storage the image is dropped and no crop screen opens.
                if (!path_cemra.equals(Environment.MEDIA_MOUNTED)){// 判断SD卡是否存在
                    Logger.i("TestFile","SD card is not avaiable/writeable right now.");
                    return ;
                }
                String name = "";
                DateFormat dateFormat = new DateFormat();
                // File name is the current date and time down to the second, followed by ".jpg".
                name = dateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                Bundle bundle = data.getExtras();
                //获取相机返回的数据，并转换为图片格式
                Bitmap bitmap_cemra = (Bitmap) bundle.get("data");
                FileOutputStream fout = null;
                File filedir = new File("/sdcard/myImage/");
                // The result of mkdirs is ignored; it is false when the directory already exists,
                // which is the normal case after the first photo.
                filedir.mkdirs();
                String path_cemra_file = "/sdcard/myImage/" + name;
                try {
                    fout = new FileOutputStream(path_cemra_file);
                    bitmap_cemra.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }finally {
                    if (fout != null) {
                        try {
                            fout.flush();
                            fout.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Intent takePhotoIntent = new Intent(this, CropImageActivity.class);
                takePhotoIntent.putExtra("PATH", path_cemra_file);
                startActivityForResult(takePhotoIntent, 3022);
                // The full camera bitmap is previewed at once while the crop screen opens; the
                // cropped image later replaces it.
                photo.setImageBitmap(bitmap_cemra);
                break;
            case 3022:
                // 返回数据来自裁剪图片界面，加载图片
                imgUrl = data.getStringExtra("PATH");
                Logger.d("tag", "path is "+imgUrl);

                // A downscaled bitmap is decoded for the preview instead of the full file.
                Bitmap bitmaps = PictureUtil.getSmallBitmap(imgUrl);
                photo.setImageBitmap(bitmaps);
                break;
            default:
                break;
        }
    }

    /*
     * 设置
     */
    private void sendRequestSet() {
        RequestParam rp = new RequestParam();
        StringBuffer sbUrl = new StringBuffer();
        sbUrl.append(DConfig.getUrl("user/userController/edit.do"));
        // The whole cropped file is sent inline as a Base64 string parameter, not as a multipart
        // file.
        if(!StringUtils.isEmpty(imgUrl))
            rp.put("upload", Base64Util.encodeBase64File(imgUrl));

        rp.put("petname", p_string);
        rp.put("realName", r_string);
        rp.put("gender", String.valueOf(flag));
        rp.put("email", mstring);
        rp.put("introduce", industration);
        rp.put("userId", spData.getUserId());
        // The house id comes from the stored cell code.
        rp.put("houseId", String.valueOf(spData.getCellCode()));
        // The current head URL is sent alongside any new upload.
        rp.put("headUrl", spData.getHeadUrl());

        Logger.d("tag", "sbUrl.toString()" + sbUrl.toString());
        Logger.d("tag", "sbUrl.toString()" + rp.getParamsList());
        // Asynchronous post. The callbacks run onStart, then onSuccess or onFailure, then
        // onFinish.
        AbHttpUtil.getInstance(this).post(sbUrl.toString(), rp,
                new AbStringHttpResponseListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The waiting dialog opened here is closed in onFinish, so it disappears
                        // after both success and failure.
                        lodingUtil.showAlertDialog();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            Logger.i("Get 请求返回成功JSON值", content);
                            // An empty body is ignored silently, which leaves the screen open with
                            // no message.
                            if (!TextUtils.isEmpty(content)) {
                                JSONObject jsonObj = new JSONObject(content);
                                // optInt returns 0 when "status" is missing, so such a reply takes
                                // the success path.
                                int status = jsonObj.optInt("status");
                                String msg = jsonObj.optString("message");
                                if (status == 0) {
                                    ToastUtil.showShort(SetActivity.this, msg);
                                    spData.setPetname(p_string);
                                    spData.setRealName(r_string);
                                    spData.setEmail(mstring);
                                    spData.setIntroduce(industration);
                                    spData.setGender(flag);
                                    // The reply's "result" field becomes the stored head URL;
                                    // optString yields "" if it is absent.
                                    spData.setHeadUrl(jsonObj.optString("result"));
                                    Log.d("tag", spData.getHeadUrl());
                                    // RESULT_OK lets the calling screen know the profile changed.
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    ToastUtil.showShort(SetActivity.this, msg);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String responseBody,
                                          Throwable throwable) {
                        // The toast shows the exception's message text as the error.
                        ToastUtil.showShort(SetActivity.this,
                                throwable.getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        lodingUtil.cancelAlertDialog();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back_btn:
                finish();
                break;

            // Every field is read into the shared strings before validation, so sendRequestSet and
            // onSuccess see exactly what passed the checks. Each failed check shows a toast and
            // returns without sending.
            case R.id.salebtn:
                p_string = P_name.getText().toString().trim();
                r_string = r_name.getText().toString().trim();
                mstring = m_email.getText().toString().trim();
                pstring = p_phone.getText().toString().trim();
                industration = i_introduce.getText().toString().trim();
                if (TextUtils.isEmpty(p_string)) {
                    ToastUtil.showShort(this, "昵称不能为空!");
                    return;
                }

                // Each character outside 0x00–0xff is replaced by two characters, so Chinese text
                // counts double. The limit of 12 allows 6 Chinese or 12 ASCII characters; for
                // example, "张三abc" becomes "****abc", length 7, and passes.
                String temp_p_string = p_string.replaceAll("[^\\x00-\\xff]", "**");
                if (temp_p_string.length() > 12) {
                    ToastUtil.showShort(this, "昵称过长!");
                    return;
                }

                if (TextUtils.isEmpty(r_string)) {
                    ToastUtil.showShort(this, "姓名不能为空!");
                    return;
                }
                String temp_r_string = r_string.replaceAll("[^\\x00-\\xff]", "**");
                if (temp_r_string.length() > 12) {
                    ToastUtil.showShort(this, "姓名过长!");
                    return;
                }

                if (TextUtils.isEmpty(pstring)) {
                    ToastUtil.showShort(this, "手机号不能为空!");
                    return;
                }

                // Email is optional and is validated only when something was entered.
                if (!TextUtils.isEmpty(mstring)) {
                    if (!EditCheckUtil.isEmail(mstring)) {
                        ToastUtil.showShort(this, "邮箱格式不正确！");
                        return;
                    }
                }
                if (TextUtils.isEmpty(industration)) {
                    ToastUtil.showShort(this, "签名不能为空!");
                    return;
                }

                // The same double-width count applies here with a limit of 22, which allows 11
                // Chinese characters.
                String temp_industration = industration.replaceAll("[^\\x00-\\xff]", "**");
                if (temp_industration.length() > 22) {
                    ToastUtil.showShort(this, "签名过长!");
                    return;
                }
                sendRequestSet();
                break;

            case R.id.take_photo:
                // No output URI is given, so the camera returns its image in the "data" extra that
                // case 3 reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 3);
                break;

            case R.id.ablum_photo:
                // Asks for content from the external images collection filtered by
                // IMAGE_UNSPECIFIED; the reply arrives under TAG2.
                Intent intents = new Intent(Intent.ACTION_GET_CONTENT, null);
                intents.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_UNSPECIFIED);
                startActivityForResult(intents, TAG2);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The id is re-read from the group, which overwrites the passed id. Any other id leaves
        // flag unchanged.
        checkedId = group.getCheckedRadioButtonId();
        switch (checkedId) {
            case R.id.man_btn:
                flag = "1";
                break;

            case R.id.female_btn:
                flag = "2";
                break;

            default:
                break;
        }
    }

}
