/*
 * Shows and edits the signed-in user's profile (avatar, nickname, gender, location) from a JSON
 * copy kept in preferences, and handles logout. On start it renders the cached copy and requests a
 * fresh session. Each edit opens another activity for a result and sends the new value in a
 * request tagged with the row's view id. onRequestResult routes the reply by that tag to a handler
 * that writes the value into userInfo, saves it back to preferences and updates the row. Avatar
 * changes take two requests: an upload, then a profile update with the returned URL.
 */
package com.valrador.loginsdk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrador.loginsdk.ResourceIds;
import com.valrador.loginsdk.api.HttpUtil;
import com.valrador.loginsdk.api.PrefsUtil;
import com.valrador.loginsdk.widget.BackView;
import com.valrador.loginsdk.widget.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Request codes for startActivityForResult. onActivityResult switches on these, while onClick
   * passes the literal values 0 to 3, which equal them.
   */
  public static final int REQUEST_PHOTO = 0;
  public static final int REQUEST_NICKNAME = 1;
  public static final int REQUEST_GENDER = 2;
  public static final int REQUEST_LOCATION = 3;
  BackView backView;
  RelativeLayout headLayout;
  RelativeLayout nickNameLayout;
  RelativeLayout genderLayout;
  RelativeLayout locationLayout;
  TextView nickNameText;
  TextView genderText;
  TextView locationText;
  CircleImageView headIcon;
  Button logoutButton;
  /**
   * Raw profile JSON from preferences or from the last session refresh. showUserInfo parses it
   * into userInfo, which the update handlers modify and write back.
   */
  private String userInfoJson;
  private JSONObject userInfo;

  /**
   * Latest values sent or parsed. The update handlers read these when the reply arrives, so each
   * must be set before its request starts.
   */
  private String nickName = "";
  private String headPoster;
  /**
   * Static, so the chosen gender is shared by every instance of this activity. saveGender sets it
   * before the request, and onGenderUpdated reads it when the reply comes.
   */
  private static int currentGender = -1;
  private String location = "";
  private String token;

  /**
   * Country names in three lists that localizeLocation reads as parallel by index: it finds a
   * name's position in one list and reads the same position in another.
   */
  private List<String> countryNamesZh = new ArrayList<String>();
  private List<String> countryNamesEn = new ArrayList<String>();
  private List<String> countryNamesTw = new ArrayList<String>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before setContentView, so this call comes first.
    requestWindowFeature(1);
    super.onCreate(savedInstanceState);
    setContentView(ResourceIds.Layout2.lib_user_info);
    // initViews must run before initData, because showUserInfo writes into the text views it looks
    // up.
    initViews();
    initData();
  }

  private void initViews() {
    backView = (BackView) findViewById(ResourceIds.Ids.backArea);
    headLayout = (RelativeLayout) findViewById(ResourceIds.Ids.headLayout);
    nickNameLayout = (RelativeLayout) findViewById(ResourceIds.Ids.nickNameLayout);
    genderLayout = (RelativeLayout) findViewById(ResourceIds.Ids.genderLayout);
    locationLayout = (RelativeLayout) findViewById(ResourceIds.Ids.locationLayout);
    nickNameText = (TextView) findViewById(ResourceIds.Ids.tvNickName);
    genderText = (TextView) findViewById(ResourceIds.Ids.tvGender);
    locationText = (TextView) findViewById(ResourceIds.Ids.tvLocation);
    headIcon = (CircleImageView) findViewById(ResourceIds.Ids.headIcon);
    logoutButton = (Button) findViewById(ResourceIds.Ids.btnLogout);
    backView.setOnClickListener(this);
    headLayout.setOnClickListener(this);
    nickNameLayout.setOnClickListener(this);
    genderLayout.setOnClickListener(this);
    locationLayout.setOnClickListener(this);
    logoutButton.setOnClickListener(this);
  }

  private void initData() {
    countryNamesZh.clear(); 
    // Arrays.asList returns a fixed-size list backed by the resource array, which replaces the
    // initial ArrayList. Later code only reads it.
    countryNamesZh = Arrays.asList(getResources().getStringArray(ResourceIds.Array2.lib_country_zh)); 
    countryNamesEn.clear();
    countryNamesEn = Arrays.asList(getResources().getStringArray(ResourceIds.Array2.lib_country_en));
    countryNamesTw.clear(); 
    countryNamesTw = Arrays.asList(getResources().getStringArray(ResourceIds.Array2.lib_country_tw));
    userInfoJson = PrefsUtil.getString(getApplicationContext(), "userInfo");
    token = PrefsUtil.getString(getApplicationContext(), "token");
    // Both the token and userInfo must be present in preferences. If either reads as null, the
    // user is sent to LoginActivity and this screen closes.
    if (userInfoJson != null && token != null){
      // The refresh request starts first, but the cached JSON is shown right away. The refresh
      // reply replaces both values later through saveSession.
      loadUserInfo(token);
      showUserInfo();
    }else{	
        Intent intent = new Intent();
	intent.setClass(getApplicationContext(), LoginActivity.class);
	startActivity(intent);	
	finish();		
        // finish does not end this method, so the toast is still shown.
        Toast.makeText(getApplicationContext(), ResourceIds.Strings2.lib_firstlogin, Toast.LENGTH_LONG).show();	
    }	
  }

  private void showUserInfo() {
    try {
      userInfo = new JSONObject(userInfoJson);
      // org.json's getString returns the text "null" for a JSON null, so that text is mapped to an
      // empty string. A missing key throws, which leaves every later field unchanged.
      nickName = userInfo.getString("nickname").equals("null") ? "" : userInfo.getString("nickname");
      headPoster = userInfo.getString("headposter").equals("null") ? "" : userInfo.getString("headposter");
      nickNameText.setText(nickName);
      String gender = userInfo.getString("gender");
      genderText.setText(getGenderLabel(gender));
      // An empty headPoster makes loadHeadImage show the default drawable through
      // showImageForEmptyUri.
      loadHeadImage(headPoster, headIcon);
      location = userInfo.getString("location").equals("null") ? "" : userInfo.getString("location");
      locationText.setText(localizeLocation(location));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  // Refreshes the stored session; the response comes back under tag 291.
  private void loadUserInfo(String token2) {
    // requestParams is shared by every request in this activity, so it is cleared before each use
    // to drop keys left by an earlier call.
    requestParams.clear();
    requestParams.put("token", token2);
    SecureRequestTask task = new SecureRequestTask(291, HttpUtil.checkUrl(), requestParams, false);
    task.execute(new Void[0]);
  }

  @Override
  public void onRequestResult(int tag, String result) {
    // Request tags are the resource ids of the views that started them, since a view's getId
    // equals the id it was found by. Tag 291 is the session refresh. Each tag routes to exactly
    // one handler.
    if (tag == ResourceIds.Ids.genderLayout) {
      onGenderUpdated(result);
    } else if (tag == ResourceIds.Ids.nickNameLayout) {
      onNicknameUpdated(result);
    } else if (tag == ResourceIds.Ids.locationLayout) {
      onLocationUpdated(result);
    } else if (tag == ResourceIds.Ids.btnLogout) {
      // The reply's content is not read; any result under this tag clears the session.
      logout();
    } else if (tag == ResourceIds.Ids.headLayout) {
      onHeadUploaded(result);
    } else if (tag == ResourceIds.Ids.headIcon) {
      onHeadPosterUpdated();
    } else if (tag == 291) {
      saveSession(result);
    }
  }

  @Override
  public void onClick(View v) {
    final int id = v.getId();
    if (id == ResourceIds.Ids.backArea) {
      finish();
      return;
    } else if (HttpUtil.getNetworkType(getApplicationContext()) != -1) {
      if (id == ResourceIds.Ids.headLayout) {
        startActivityForResult(new Intent(getApplicationContext(), SelectPicActivity.class), 0);
        return;
      } else if (id == ResourceIds.Ids.nickNameLayout) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SetNicknameActivity.class);
        intent.putExtra("nickname", nickNameText.getText().toString());
        startActivityForResult(intent, 1);
        return;
      } else if (id == ResourceIds.Ids.genderLayout) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SetGenderActivity.class);
        startActivityForResult(intent, 2);
        return;
      } else if (id == ResourceIds.Ids.locationLayout) {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), SetLocationActivity.class);
        startActivityForResult(intent, 3);
        return;
      } else if (id == ResourceIds.Ids.btnLogout) {
        requestParams.clear();
        requestParams.put("token", PrefsUtil.getString(getApplicationContext(), "token"));
        // Tagged with logoutButton's id, which is btnLogout, so the reply lands in logout().
        SecureRequestTask task = new SecureRequestTask(logoutButton.getId(), HttpUtil.logoutUrl(), requestParams);
        task.execute(new Void[0]);
        return;
      } else {
        return;
      }
    } else {
      return;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case REQUEST_PHOTO:
        // The upload runs only with a non-null result, a non-empty photo_path and a network. The
        // token is appended to the upload URL, and the reply reaches onHeadUploaded through
        // headLayout's id.
        if (!(data == null || TextUtils.isEmpty(data.getStringExtra("photo_path")) || HttpUtil.getNetworkType(getApplicationContext()) == -1)) {
          new StringRequestTask(
              headLayout.getId(),
              HttpUtil.uploadUrl() + PrefsUtil.getString(getApplicationContext(), "token"),
              data.getStringExtra("photo_path"))
              .execute(new Void[]{});
        }
        break;
      case REQUEST_NICKNAME:
        // A resultCode of 0 is Activity.RESULT_CANCELED, so a cancelled nickname edit sends
        // nothing.
        if (resultCode != 0) {
          updateNickname(data);
        }
        break;
      case REQUEST_GENDER:
        // The result code carries the chosen gender; -1 means nothing was chosen.
        if (resultCode != -1) {
          // For example, resultCode 1 is stored and sent as gender 1, and is later shown as the
          // lib_woman label.
          saveGender(resultCode);
        }
        break;
      case REQUEST_LOCATION:
        if (resultCode != 0) {
          updateLocation(data);
        }
        break;
    }
  }

  private void saveGender(int resultCode) {
    // currentGender is set before the reply arrives, so onGenderUpdated records the chosen value
    // even though it never reads the reply body.
    currentGender = resultCode;
    requestParams.clear();
    requestParams.put("gender", resultCode);
    MapRequestTask task = new MapRequestTask(genderLayout.getId(), HttpUtil.updateUserInfoUrl() + PrefsUtil.getString(getApplicationContext(), "token"), requestParams);
    task.execute(new Void[0]);
  }

  private void onGenderUpdated(String result) {
    try {
      // The reply body is not parsed. The local copy is updated, saved to preferences and
      // displayed, and the delayed message uses the same 291 value as the session-refresh tag.
      userInfo.put("gender", currentGender);
      PrefsUtil.putString(getApplicationContext(), "userInfo", userInfo.toString());
      // currentGender + "" turns, for example, 2 into "2" for getGenderLabel.
      genderText.setText(getGenderLabel(currentGender + ""));
      Message msg = new Message();
      msg.what = 291;
      messageHandler.sendMessageDelayed(msg, 300);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private String getGenderLabel(String code) {
    // "0", "1" and "2" map to the man, woman and secret labels. Any other code, including "null",
    // yields an empty label.
    String label = "";
    if ("null".equals(code)) {
      label = "";
    } else if ("0".equals(code)) {
      label = getResources().getString(ResourceIds.Strings2.lib_man);
    } else if ("1".equals(code)) {
      label = getResources().getString(ResourceIds.Strings2.lib_woman);
    } else if ("2".equals(code)) {
      label = getResources().getString(ResourceIds.Strings2.lib_secret);
    }
    return label;
  }

  private void updateNickname(Intent data) {
    if (data != null) {
      requestParams.clear();
      // nickName is kept in the field so that onNicknameUpdated stores the same value the server
      // was sent.
      nickName = data.getStringExtra("nickname");
      requestParams.put("nickname", nickName);
      MapRequestTask task = new MapRequestTask(nickNameLayout.getId(), HttpUtil.updateUserInfoUrl() + PrefsUtil.getString(getApplicationContext(), "token"), requestParams);
      task.execute(new Void[0]);
    }
  }

  private void onNicknameUpdated(String result) {
    try {
      userInfo.put("nickname", nickName);
      PrefsUtil.putString(getApplicationContext(), "userInfo", userInfo.toString());
      nickNameText.setText(nickName);
      Message msg = new Message();
      msg.what = 291;
      messageHandler.sendMessageDelayed(msg, 300);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void updateLocation(Intent data) {
    if (data != null) {
      requestParams.clear();
      location = data.getStringExtra("location");
      requestParams.put("location", location);
      // Profile updates go to updateUserInfoUrl with the token appended and are tagged with the
      // row's id, so the reply reaches onLocationUpdated.
      MapRequestTask task = new MapRequestTask(locationLayout.getId(), HttpUtil.updateUserInfoUrl() + PrefsUtil.getString(getApplicationContext(), "token"), requestParams);
      task.execute(new Void[0]);
    }
  }

  private void onLocationUpdated(String result) {
    try {
      userInfo.put("location", location);
      PrefsUtil.putString(getApplicationContext(), "userInfo", userInfo.toString());
      locationText.setText(location);
      Message msg = new Message();
      msg.what = 291;
      messageHandler.sendMessageDelayed(msg, 300);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  // Maps a country name from any of the three lists to the one for the current locale.
  private String localizeLocation(String location) {
    // An empty country code returns the stored name unchanged. Otherwise the name's index is
    // looked up in the Chinese, then English, then Taiwanese list, and the entry at that index
    // comes from the CN list, the TW list or, for any other country, the English list. For
    // example, a TW locale and a name at index 12 of the English list yield Taiwanese entry 12. A
    // name in no list leaves the index at 0, so the first entry is returned.
    String countryCode = getResources().getConfiguration().locale.getCountry();
    String localizedLocation = "";
    if (!TextUtils.isEmpty(countryCode)) {
      int index = 0;
      if (countryNamesZh.indexOf(location) != -1) {
        index = countryNamesZh.indexOf(location);
      } else if (countryNamesEn.indexOf(location) != -1) {
        index = countryNamesEn.indexOf(location);
      } else if (countryNamesTw.indexOf(location) != -1) {
        index = countryNamesTw.indexOf(location);
      }
      if (countryCode.equals(Locale.CHINA.getCountry())) {
        localizedLocation = countryNamesZh.get(index);
      } else if (countryCode.equals(Locale.TAIWAN.getCountry())) {
        localizedLocation = countryNamesTw.get(index);
      } else {
        localizedLocation = countryNamesEn.get(index);
      }
    } else {
      localizedLocation = location;
    }
    return localizedLocation;
  }

  private void logout() {
    // Removing both session keys makes initData redirect to login the next time this screen opens.
    PrefsUtil.remove(getApplicationContext(), "token");
    PrefsUtil.remove(getApplicationContext(), "userInfo");
    Toast.makeText(getApplicationContext(), ResourceIds.Strings2.lib_logout_success, Toast.LENGTH_SHORT).show();
    finish();
  }

  private void onHeadUploaded(String result) {
    try {
      JSONObject info = new JSONObject(result);
      // The URL is read from uploadResults.headImage.httpUrl. If any level is missing, this throws
      // and no profile update is sent.
      headPoster = info.getJSONObject("uploadResults").getJSONObject("headImage").getString("httpUrl");
      requestParams.clear();
      requestParams.put("headposter", headPoster);
      // Tagged with headIcon's id, so the profile update's reply reaches onHeadPosterUpdated
      // rather than this method again.
      MapRequestTask task = new MapRequestTask(headIcon.getId(), HttpUtil.updateUserInfoUrl() + PrefsUtil.getString(getApplicationContext(), "token"), requestParams, false);
      task.execute(new Void[0]);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void onHeadPosterUpdated() {
    try {
      // Unlike the other update handlers, this one posts no refresh message and shows a success
      // toast instead.
      userInfo.put("headposter", headPoster);
      PrefsUtil.putString(getApplicationContext(), "userInfo", userInfo.toString());
      loadHeadImage(headPoster, headIcon);
      Toast.makeText(getApplicationContext(), ResourceIds.Strings2.lib_update_success, Toast.LENGTH_SHORT).show();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void saveSession(String result) {
    try {
      // The reply must contain token and userInfo strings. The removals come before the getString
      // calls, so a reply missing either key leaves both stored keys removed.
      JSONObject info = new JSONObject(result);
      PrefsUtil.remove(getApplicationContext(), "token");
      PrefsUtil.remove(getApplicationContext(), "userInfo");
      token = info.getString("token");
      userInfoJson = info.getString("userInfo");
      PrefsUtil.putString(getApplicationContext(), "token", token);
      PrefsUtil.putString(getApplicationContext(), "userInfo", userInfoJson);
      // Re-parses the new userInfoJson and redraws every row.
      showUserInfo();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void loadHeadImage(String headPoster, ImageView imageView) {
    ImageLoader imageLoader = ImageLoader.getInstance();
    // An empty URI or a failed load shows login_consumer. Images are cached in memory and on disk
    // and decoded as RGB_565, two bytes per pixel with no alpha.
    DisplayImageOptions options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(ResourceIds.Drawable2.login_consumer)
        .showImageOnFail(ResourceIds.Drawable2.login_consumer)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    // ImageLoader is a singleton, and it is given the default configuration here on every call
    // before displaying.
    imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    imageLoader.displayImage(headPoster, imageView, options);
  }
}
