/*
 * Lets the user post the playing song to up to four share targets, each shown as a toggle icon
 * indexed 0 to 3. Slot 0 uses the radio's own login token, and slots 1 to 3 use tokens held by
 * ShareMgr. Tapping a slot that has no token opens a login or auth screen, and onActivityResult
 * turns the slot on when that screen returns OK. setShare keeps each slot's flag, its stored
 * preference and its icon in step. Pressing share sends one service command per selected slot and
 * locks the form until a share-done broadcast arrives; its error bitmask picks which failure
 * messages to show.
 */
package com.talderex.radio.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talderex.radio.R;
import com.talderex.share.ShareMgr;
import com.talderex.share.ShareToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.core.ImageLoader;

import fm.douban.FmApp;
import fm.douban.controller.QualityManager;
import fm.douban.controller.RadioManager;
import com.talderex.radio.model.FMSharedPreferences;
import fm.douban.model.Token;
import fm.douban.service.RadioService;
import fm.douban.service.RadioState;
import com.talderex.radio.util.DBLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends FMActivity implements View.OnClickListener {

  private ImageView songImage;
  private TextView songName,songInfo;
  /**
   * One icon per share slot; index i here lines up with shareToSet, the SHARE_* arrays below,
   * ShareMgr.SHARE_STR and FMSharedPreferences.SHARE_TOS.
   */
  private ImageView[] connectTos=new ImageView[4];
  private EditText shareContent;private ImageView closeButton;
  private RadioManager rm;
  private Button shareButton;
  private FMSharedPreferences fmsp;
  private RadioState rs;
  /**
   * Current selection per slot; only setShare writes it, so this flag, the icon and the stored
   * preference change together.
   */
  private boolean[] shareToSet =new boolean[4];
  /**
   * All four failure bits set: 1|2|4|8 = 15.
   */
  public final static int SHARE_FAIL=15;//用位运算来判定是否失败，以及失败的原因,15的时候失败
  public final static int SHARE_FAIL_DOUBAN=1;
  public final static int SHARE_FAIL_SINA=2;
  public final static int SHARE_FAIL_RENREN=4;
  public final static int SHARE_FAIL_TENCENT=8;
  /**分享成功**/
  public final static int SHARE_SUCCESS=0;
  /**
   * Bit values in slot order, so SHARE_FAIL_CODES[i] == 1 << i, the same bit the receiver tests
   * with err>>>i.
   */
  public static final int SHARE_FAIL_CODES[]={SHARE_FAIL_DOUBAN,
      SHARE_FAIL_SINA,SHARE_FAIL_RENREN,SHARE_FAIL_TENCENT};
  /**
   * Icon for a slot that is off; SHARE_IMG_ACTIVED_RESID holds the icon for the same slot when it
   * is on.
   */
  public static final int SHARE_IMG_RESID[] = {R.drawable.share_logo_douban_disable, 
      R.drawable.share_logo_sina_disable,R.drawable.share_logo_renren_disable,
      R.drawable.share_logo_tencent_disable};
  public static final int SHARE_IMG_ACTIVED_RESID[] = {R.drawable.share_logo_douban_activated,
      R.drawable.share_logo_sina_activated, R.drawable.share_logo_renren_activated,
      R.drawable.share_logo_tencent_activated};
  public final static int[] SHARE_FAIL_STR_RESID={R.string.share_to_douban_fail,
      R.string.share_to_sina_fail,R.string.share_to_renren_fail,R.string.share_to_tencent_fail};
  private static final int SHARE_CONTENT_MAXLENGTH = 100;
  private BroadcastReceiver receiver;
  private View shareMask;
  private QualityManager qm;
  private String contentToShare;
  
  /**
   * Request code to slot mapping is 1→0, 2→1, 3→3 and 4→2, so the codes are not slot indices.
   */
  private static final int REQUEST_CODE_LOGIN_DOUBAN = 1;
  private static final int REQUEST_CODE_LOGIN_SINA = 2;
  private static final int REQUEST_CODE_LOGIN_TENCENT = 3;
  private static final int REQUEST_CODE_LOGIN_RENREN = 4;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_share);
    qm = FmApp.getQualityManager(this);
    shareButton=(Button)this.findViewById(R.id.shareButton);
    songImage=(ImageView)this.findViewById(R.id.songimage);
    songName=(TextView)this.findViewById(R.id.song_name_text);
    songInfo=(TextView)this.findViewById(R.id.info_text);
    connectTos[0]=(ImageView)this.findViewById(R.id.connect_to_douban);
    connectTos[1]=(ImageView)this.findViewById(R.id.connect_to_sina);
    connectTos[2]=(ImageView)this.findViewById(R.id.connect_to_renren);
    connectTos[3]=(ImageView)this.findViewById(R.id.connect_to_tencent);
    shareContent=(EditText)this.findViewById(R.id.post_content);
    closeButton=(ImageView)this.findViewById(R.id.share_close);
    shareMask=this.findViewById(R.id.share_post_mask);
    // Mask stays hidden until a share is in flight; onClick shows it and the receiver hides it.
    shareMask.setVisibility(View.GONE);
    shareButton.setOnClickListener(this);
    
    for(ImageView temp:connectTos){
      temp.setOnClickListener(this);
    }
    closeButton.setOnClickListener(this);
    shareContent.addTextChangedListener(new TextWatcher() {
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      public void afterTextChanged(Editable s) {
        if(s.toString().length()>=SHARE_CONTENT_MAXLENGTH){
        }
      }
    });
    // The caller must pass a RadioState under "state"; with no extras or no such key, setup fails
    // here with a NullPointerException.
    rs = (RadioState) this.getIntent().getExtras().get("state");
    String url=rs.song.pictureUrl(2);
    ImageLoader.getInstance().displayImage(url, songImage,FmApp.getDefaultImageOption());
    songName.setText(rs.song.title);
    String name = rs.channel.name;
    // A null channel name becomes empty, so String.format does not insert the text "null".
    if (name==null) name="";
    int shareInfoResource;
    // Channel id "0" selects share_info_withoutMHz instead of share_info; both formats get the
    // same two arguments.
    if(rs.channelId.equals("0")){
      shareInfoResource=R.string.share_info_withoutMHz;
    }
    else {
      shareInfoResource=R.string.share_info;
    }
    String proText;
    // proText is the pro label only when the quality manager reports pro, else empty; it fills the
    // first format argument and the channel name fills the second.
    if(qm.isPro()) proText = getString(R.string.pro);
    else proText = "";
    String info = String.format(this.getResources().getString(shareInfoResource),
        proText, name);
    songInfo.setText(info);
    // fmsp is set only here, and setShare needs it, so slot state can only change once onCreate
    // has finished.
    rm = FmApp.getRadioManager(this);
    fmsp = rm.getSharedPreferences();
  }
  @Override
  protected void onResume() {
    // Rebuilds all four toggles from tokens and stored preferences on every resume, so results
    // from auth screens show up.
    this.setShareButtonState();
    // The receiver is built once and reused; registering here and unregistering in onPause keeps
    // registration balanced.
    if(receiver==null){
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("fm.douban.action_share_done"))
        {
          // Any done broadcast unlocks the form, whether the share worked or not.
          shareMask.setVisibility(View.GONE);
          shareContent.setEnabled(true);
          shareButton.setText(R.string.share);
          shareButton.setEnabled(true);
          // read the err from intent
          int err = intent.getIntExtra("err", 0);
          intent.getIntExtra("resource_id", 0);
          // err 0 means every selected share worked, so a short toast is shown and the activity
          // closes.
          if (err==SHARE_SUCCESS)
          {
            Toast.makeText(context, 
                R.string.share_success, 
                Toast.LENGTH_SHORT).show();
            ShareActivity.this.finish(); //分享成功后，自动退出
          }
          else
          {
            // each set bit of err marks one failed share target
            StringBuilder sb=new StringBuilder();
            for(int i=0;i<4;i++){
              // Tests bit i of err: err 5 (binary 101) adds the messages for slots 0 and 2, joined
              // with no separator.
              if((err>>>i)%2==1){
                String failstr=ShareActivity.this.getResources().getString(SHARE_FAIL_STR_RESID[i]);
                sb.append(failstr);
              }
            }
            Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
            // After a failure the toggles are rebuilt from tokens and preferences, so the user can
            // try again.
            setShareButtonState();
          }
        }
      }
    };
    }
    //add an intent filter
    IntentFilter mFilter = new IntentFilter();
    mFilter.addAction("fm.douban.action_share_done");
    registerReceiver(receiver, mFilter);
    super.onResume();
  }
  @Override
  protected void onPause() {
    //release receiver
    unregisterReceiver(receiver);
    super.onPause();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning false means no options menu is shown.
    return false;
  }

  @Override
  public void onClick(View v) {
    if(v==shareButton){
      // With no slot selected nothing is sent and the form stays editable.
      if(!shareToSet[1]&&!shareToSet[0]&&!shareToSet[2]&&!shareToSet[3]){
        Toast.makeText(this, R.string.share_need_auth, Toast.LENGTH_SHORT).show();
      }
      else{
        shareButton.setText(R.string.sharing);
        shareButton.setEnabled(false);
        shareMask.setVisibility(View.VISIBLE);
        shareContent.setEnabled(false);
        // The text is read once, so every selected slot shares the same string.
        contentToShare=shareContent.getText().toString();
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<4;i++){
          if(shareToSet[i]){
            // One service command per selected slot; the outcome comes back through the share-done
            // broadcast.
            shareSong(i);
            // Names of the selected slots are joined in slot order for the analytics event sent
            // after the loop.
            sb.append(ShareMgr.SHARE_STR[i]);
          }
          // Writes every slot's flag, selected or not, so the stored preferences match the
          // selection that was sent.
          fmsp.putBoolean(FMSharedPreferences.SHARE_TOS[i], shareToSet[i]);
        }
        //友盟分享统计
        MobclickAgent.onEvent(this, "Share", sb.toString());
      }
    }
    else if(v==connectTos[0]){
      // Slot 0 needs both a login token and the stored can_share_to_douban flag. With no token,
      // LoginActivity opens; with the flag unset, the bind-email warning shows instead of
      // toggling.
      Token token = Token.get(rm);
      if (token == null) {
        startActivityForResult(new Intent(this, LoginActivity.class),
            REQUEST_CODE_LOGIN_DOUBAN);
      }
      else if (!fmsp.getBoolean("can_share_to_douban", false)) {
        Toast.makeText(this, R.string.need_bind_email, Toast.LENGTH_LONG).show();
        Warning.showBindEmail(this);
      }
      else{
        setShareDouban(!shareToSet[0]);
      }
    }
    else if(v==connectTos[1]){
      // Slots 1 to 3 need only a ShareMgr token; without one, FMShareAuth opens with
      // key_auth_source set to the slot index.
      ShareToken at=ShareMgr.getInstance(getApplication()).getAccessToken(1);
      if(at==null){
        //at==null,then build the intent to get the auth
        Intent it=new Intent(this,FMShareAuth.class);
        it.putExtra("key_auth_source", 1);
        this.startActivityForResult(it, REQUEST_CODE_LOGIN_SINA);
      }
      else{
        setShareSina(!shareToSet[1]);
      }
    }
    else if(v==connectTos[2]){
      ShareToken at=ShareMgr.getInstance(this).getAccessToken(2);
      if(at!=null){
        setShareRenren(!shareToSet[2]);
      }else{
        Intent intent = new Intent(this, FMShareAuth.class);
        intent.putExtra("key_auth_source", 2);
        this.startActivityForResult(intent, REQUEST_CODE_LOGIN_RENREN);
      }
    }
    else if(v==connectTos[3]){
      ShareToken at=ShareMgr.getInstance(this).getAccessToken(3);
      if(at!=null){
        setShareTencent(!shareToSet[3]);
      }else{
        Intent intent = new Intent(this, FMShareAuth.class);
        intent.putExtra("key_auth_source", 3);
        this.startActivityForResult(intent, REQUEST_CODE_LOGIN_TENCENT);
      }
    }
    else if(v==closeButton){
      this.finish();
    }
  }
  /**
   * 
   * @param requestCode 登录豆瓣为1，登录新浪为2，腾讯为3，人人为4
   * @param resultCode
   * @param data
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    DBLog.d("share", "onactivityresult****");
    // Any other result code, such as a cancelled login, leaves the slot unchanged.
    if (resultCode == RESULT_OK){
      DBLog.d("share", "onactivityresult****ok");
      if(requestCode == REQUEST_CODE_LOGIN_DOUBAN){
        DBLog.d("share", "onactivityresult****douban");
        setShareDouban(true);
      }
      else if(requestCode == REQUEST_CODE_LOGIN_SINA){
        DBLog.d("share", "onactivityresult****sina");
        setShareSina(true);
      }
      else if(requestCode == REQUEST_CODE_LOGIN_RENREN){
        setShareRenren(true);
      }
      else if(requestCode == REQUEST_CODE_LOGIN_TENCENT){
        setShareTencent(true);
      }
        
    }
    super.onActivityResult(requestCode, resultCode, data);
  }
  /**
   * 公用的初始化分享按钮的方法
   */
  private void setShareButtonState(){
    ShareMgr shareMgr = ShareMgr.getInstance(this.getApplication());
    // Slots 1 to 3 are on only when a token exists and the stored flag, which defaults to true, is
    // set.
    for(int i = 1; i < 4; i++){
      ShareToken st = shareMgr.getAccessToken(i);
      if(st!=null&&fmsp.getBoolean(FMSharedPreferences.SHARE_TOS[i], true)){
        setShare(i, true);
      }
      else
      {
        // Because setShare stores the value, a slot turned off here for lack of a token stays off
        // on later resumes until the user toggles it.
        setShare(i, false);
      }
    }
    Token douban_token = Token.get(rm);
    // Slot 0 also needs can_share_to_douban, which defaults to false, so after login it stays off
    // until the server check below sets the flag.
    if(douban_token != null&&fmsp.getBoolean("can_share_to_douban", false)&&
        fmsp.getBoolean(FMSharedPreferences.SHARE_TOS[0],true)){
      setShareDouban(true);
    }
    else {
      setShareDouban(false);
    }
    if (douban_token != null && 
        !fmsp.getBoolean("can_share_to_douban", false)) {
      // Token present but flag unset, so the server is asked through checkHandler; responseHandler
      // then stores the flag and sets slot 0.
      checkHandler.sendEmptyMessage(2000);
    }
    shareButton.setText(R.string.share);
  }
  private void setShareSina(boolean sina) {
    setShare(1,sina);
  }
  private void setShareDouban(boolean douban){
    setShare(0,douban);
  }
  private void setShareRenren(boolean renren){
    setShare(2,renren);
  }
  private void setShareTencent(boolean tencent){
    setShare(3,tencent);
  }
  /**
   * The one place a slot changes: it updates shareToSet, stores the value under SHARE_TOS[source]
   * and swaps the icon and background; source must be 0 to 3.
   */
  private void setShare(int source, boolean set){
    shareToSet[source]=set;
    fmsp.putBoolean(FMSharedPreferences.SHARE_TOS[source], set);
    connectTos[source].setImageResource(
        set ? SHARE_IMG_ACTIVED_RESID[source] : SHARE_IMG_RESID[source] );
    connectTos[source].setBackgroundResource(set ? 
        R.drawable.shape_share_logo_bg_pressed : R.drawable.shape_share_logo_bg);
  }
  private void shareSong(int shareSource){
    // Sends command code 14 with the slot index, the text captured in onClick and the state passed
    // to onCreate.
    RadioService.sendShareCommand(this, 14, shareSource, contentToShare, rs);
  }
  /**
   * Handles the server check started by checkHandler; connectTos[0] is disabled from onStart to
   * onFinish, so slot 0 cannot be toggled while the check runs.
   */
  private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
    
    @Override
    public void onSuccess(JSONObject response) {
      
      DBLog.d("share", "check:" + response.toString());
      try {
        // r == 1 allows sharing to slot 0 and turns it on; any other value clears the flag and
        // turns it off.
        if(response.getInt("r") == 1) {
          fmsp.putBoolean("can_share_to_douban", true);
          setShareDouban(true);
        }
        else {
          fmsp.putBoolean("can_share_to_douban", false);
          setShareDouban(false);
        }
        shareButton.setText(R.string.share);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      super.onSuccess(response);
    }
    
    @Override
    public void onStart() {
      DBLog.d("share", "check:start");
      connectTos[0].setEnabled(false);
      super.onStart();
    }
    
    @Override
    public void onFinish() {
      connectTos[0].setEnabled(true);
      super.onFinish();
    }
    
    @Override
    public void onFailure(Throwable error, String errmsg) {
      DBLog.d("share", "check:fail"+errmsg);
      // A failed request counts as a refusal: the flag is cleared and slot 0 is turned off.
      fmsp.putBoolean("can_share_to_douban", false);
      setShareDouban(false);
      super.onFailure(error, errmsg);
    }
    
  };
  
  /**
   * Created while the activity is constructed on the main thread, so handleMessage runs there and
   * may touch views; what == 2000 is the only message acted on.
   */
  private Handler checkHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if(msg.what == 2000) {
        // Returns at once; the result arrives in responseHandler.
        rm.getApi().checkShare(responseHandler);
      }
      super.handleMessage(msg);
    }
  };
  
}
