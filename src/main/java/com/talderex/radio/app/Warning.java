/*
 * Shows a warning as a dialog over a hidden activity. The dialog is chosen by the integer warning
 * code in the launching intent, and the user's choice becomes numbered commands sent through
 * RadioService.sendCommand. Each onResume reads the code and optional target channel, builds the
 * dialog through two switch statements and shows it as non-cancelable. The quit field is state
 * shared between the dialog callbacks and onPause: its value when the activity pauses decides
 * whether command 3 is sent. Two static helpers stand apart from this flow: one shows an
 * email-binding dialog that validates input and calls verifyEmail, the other shows a confirmation
 * that runs a caller-supplied AsyncTask.
 */
package com.talderex.radio.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talderex.radio.R;
import com.talderex.radio.RadioApp;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mobclick.android.MobclickAgent;

import fm.douban.FmApp;
import fm.douban.controller.RadioManager;
import fm.douban.model.Token;
import fm.douban.service.RadioService;
import com.talderex.radio.util.DBLog;
import com.talderex.radio.util.NetworkHelper;
import com.talderex.radio.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当客户端遇到警告信息的时候，就会打开这个Activity，显示警告详情。
 */

public class Warning extends FMActivity {
    private final String TAG = "DB_Waring";

    /**
     * Intent extra holding the warning code; onResume reads it with a default of 0, and code 0
     * makes the activity finish without building a dialog.
     */
    public static final String WARNING_CODE = "code";
    public static final String INTENT_QUIT_WARNING = "com.talderex.intent.QUIT_WARNIG";
    public static final String HEADSET_FLAG = "head_plug_flag";
    public static final String KEYCODE_FLAG = "keycode_flag";
    /**
     * Intent extra with the channel string that the code-13 dialog forwards to RadioService with
     * command 7 or command 1; it is null when the extra is absent.
     */
    public static final String WARNING_TO_CHANNEL = "to_channel";
    public static final int DIALOG_SUBMIT = 1001;
    public static final int DIALOG_PLAYER = 2002;

    public static final int POSITIVE_KEYCODE = 1001;
    public static final int OTHER_KEYCODE = 1002;

    /**
     * Overwritten with a fresh builder in every onResume before any dialog is built, so buttons
     * and messages set for an earlier code do not carry into the next dialog.
     */
    private AlertDialog.Builder builder;
    /**
     * The dialog built for the current code; onPause cancels it so it does not outlive the
     * activity's window.
     */
    private AlertDialog dialog;

    private RadioApp app;
    private RadioManager rm;
    /**
     * Kept as a field because the builder's key listener reads it to decide whether Back sends
     * command 1.
     */
    private int code;
    /**
     * When true at onPause, sendQuit sends command 3. Each resume resets it to false, and dialog
     * callbacks assign it before calling finish, so the last assignment before the pause decides.
     */
    private boolean quit;
    private String channelTo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the application object to be a RadioApp; any other type makes this cast throw
        // ClassCastException.
        app = (RadioApp)getApplicationContext();
        rm = app.getRadioManager();
        builder = new AlertDialog.Builder(this);
        dialog = null;
        quit = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the new intent. The code and channel are read from it in onResume, which
        // runs after onNewIntent when the activity is brought back to the front.
        setIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        quit = false;
        Intent intent = getIntent();
        code = intent.getIntExtra(WARNING_CODE, 0);
        channelTo = intent.getStringExtra(WARNING_TO_CHANNEL);
        // The activity's own window stays hidden, so only the dialog appears over whatever is
        // behind it.
        setVisible(false);

        DBLog.d(TAG, "code=" + code);
        builder = new AlertDialog.Builder(this);

        //设置KeyListener
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean res = false;
                DBLog.d(TAG, "onKeyDown keyCode=" + keyCode);
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    DBLog.d(TAG, "onKeyDown KEYCODE_BACK");
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (code == 3 || code == 10)) {
                        quit = false;// 不需要退出应用
                        sendResume();
                    }
                    finish();
                    res = true;

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    res = true;

                } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                    //目标还是接着播放 所以不用任何处理
                    res = false;
                }

                return res;
            }
        });

        // Codes with their own layout build a complete dialog here. Any other code falls to
        // default, which sets title, icon and an OK button that sends command 3; the second switch
        // may then add a message to that builder.
        switch (code) {
            case 0:
                finish();
                break;

            case 3:
                builder
                        .setTitle(R.string.app_name).setIcon(R.drawable.title_icon)
                        .setMessage(R.string.wifi_mobile)
                        .setPositiveButton(R.string.continue_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stores consent to mobile data in the preference before
                                        // command 12 is sent.
                                        rm.getSharedPreferences().putBoolean(
                                                "setting_can_use_mobile_net", true);
                                        dialog.dismiss();
                                        sendSwitchOnline();
                                        quit = false;
                                        finish();
                                    }
                                });

                // The offline option is offered only to a logged-in user with a non-empty song
                // cache. Otherwise the negative button is Quit, and quit is set true so that
                // pausing with this dialog still up also sends command 3.
                if (Token.isLogin(rm) && !rm.getSongManager().isCacheEmpty()) {
                    quit = false;
                    builder.setNegativeButton(R.string.play_offline_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    rm.getSharedPreferences().putInt(
                                            "offline_switch",
                                            0);
                                    sendSwitchOffline();
                                    quit = false;
                                    finish();
                                }
                            });
                } else {
                    quit = true;
                    builder.setNegativeButton(R.string.quit_button,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    sendQuit();
                                    quit = false;
                                    finish();
                                }
                            });
                }
                dialog = builder.create();
                break;
            case 13:

                DBLog.d(TAG, "to channel " + channelTo);
                // The target channel is forwarded only when the network is available: OK sets
                // offline_switch_channel and sends command 7 with the channel.
                if (NetworkHelper.isNetworkAvailable(this)) {
                    // 用移动网络播放
                    quit = false;

                    dialog = builder.setTitle(R.string.app_name).setIcon(R.drawable.title_icon)
                            .setMessage(R.string.wifi_mobile)
                            .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    DBLog.d(TAG, "onClick");
                                    rm.getSharedPreferences().putBoolean("offline_switch_channel", true);
                                    RadioService.sendCommand(Warning.this, 7,
                                            channelTo);
                                    quit = false;
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    rm.getSharedPreferences().putBoolean("offline_switch_channel", false);
                                    // On Cancel, a logged-in user keeps the app running; without
                                    // the is_logined preference, quit becomes true and onPause
                                    // sends command 3.
                                    if (rm.getSharedPreferences().getBoolean("is_logined", false)) {
                                        quit = false;
                                    } else {
                                        quit = true;
                                    }
                                    finish();
                                }
                            }).create();

                } else {
                    // 没网
                    quit = true;
                    // With no network, quit is already true, so leaving this dialog any way but OK
                    // sends command 3; OK sends command 1 with the channel and clears the flag.
                    dialog = builder.setTitle(R.string.app_name).setIcon(R.drawable.title_icon)
                            .setMessage(R.string.no_network_switch_channel)
                            .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    RadioService.sendCommand(Warning.this, 1, channelTo);
                                    quit = false;
                                    finish();
                                }
                            }).setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    quit = true;
                                    finish();
                                }
                            }).create();
                }
                break;
            case 18:
                // The only button is Quit, so the user can only leave the app or press a key.
                builder.setMessage(R.string.offline_error_no_network);
                builder.setTitle(R.string.app_name).setIcon(R.drawable.title_icon)
                        .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                quit = true;
                                sendQuit();
                                finish();
                            }
                        });
                dialog = builder.create();

                // Set after create, so it replaces the builder's key listener for this dialog
                // only. It consumes every key, and Back sends command 3 with quit set to false so
                // that onPause does not send it a second time.
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            DBLog.d(TAG, "onKey");
                            quit = false;
                            sendQuit();
                            finish();
                        }
                        return true;
                    }
                });
                break;
            case 20:

                // Here the positive button quits and the negative button only closes the warning,
                // with quit cleared so onPause sends nothing.
                dialog = builder.setTitle(R.string.app_name).setIcon(R.drawable.title_icon)
                        .setMessage(R.string.error_using_wap)
                        .setPositiveButton(R.string.quit_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        quit = true;
                                        sendQuit();
                                        finish();
                                    }
                                }).setNegativeButton(R.string.cancel_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        quit = false;
                                        finish();
                                    }
                                }).create();
                break;
            default:
                // Also reached by codes that the second switch handles, which reuse this builder
                // state.
                dialog = builder.setTitle(R.string.app_name).setIcon(R.drawable.title_icon)
                        .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                quit = true;
                                sendQuit();
                                finish();
                            }
                        }).create();
                break;
        }

        // Each code listed here first reached the default branch, so the builder already holds
        // title, icon and the OK button that sends command 3. Adding a message and calling create
        // again yields the dialog actually shown; the default one is dropped unshown. For example,
        // code 2 shows the app title, R.string.error_host and OK sending command 3. A code in
        // neither switch, such as 7, shows the default dialog with no message.
        switch (code) {
            case -1:
                dialog = builder.setMessage(R.string.error_unknow).create();
                break;
            case 2:
                dialog = builder.setMessage(R.string.error_host).create();
                break;
            case 6:
                dialog = builder.setMessage(R.string.error_version_low).create();
                break;
            case 9:
                dialog = builder.setMessage(R.string.error_playlist).create();
                break;
            case 1:
                dialog = builder.setMessage(R.string.error_time_out).create();
                break;

            case 4:
                // This setPositiveButton replaces the default OK handler. OK quits only if the
                // network is still unavailable when pressed; otherwise the activity just finishes.
                dialog = builder.setMessage(R.string.error_no_net).setPositiveButton(R.string.ok_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                quit = false;

                                if (!NetworkHelper.isNetworkAvailable(Warning.this)) {
                                    quit = true;
                                    sendQuit();
                                }
                                finish();
                            }
                        }).create();
                break;
        }
        if (dialog != null) {
            // Not cancelable, so Back and outside touches never dismiss the dialog by themselves;
            // Back is handled only by the key listeners set above.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DBLog.d(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        DBLog.d(TAG, "onPause");
        // The dialog is cancelled before the quit check, so it is gone whether or not command 3
        // follows.
        if (dialog != null) {
            dialog.cancel();
        }
        if (quit)
            sendQuit(); // 退出该类时，要退出应用
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed at the activity level, so the hidden activity finishes only through a
        // dialog button or a dialog key listener.
        if (KeyEvent.KEYCODE_BACK == keyCode)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * The four helpers below only call RadioService.sendCommand with fixed command numbers: 12,
     * 13, 1 and 3.
     */
    private void sendSwitchOnline() {
        RadioService.sendCommand(this, 12);
    }

    private void sendSwitchOffline() {
        RadioService.sendCommand(this, 13);
    }

    private void sendResume() {
        RadioService.sendCommand(this, 1);
    }

    private void sendQuit() {
        RadioService.sendCommand(this, 3);
    }

    public void onCancel(DialogInterface dialog) {
        sendResume();
        finish();
    }

    /**
     * Shows a dialog that collects an email and an account password, validates them locally, then
     * asks the API to verify the email. Success closes the dialog, and each failure shows a toast
     * with the dialog still open.
     */
    public static void showBindEmail(final Context ctx) {
    	LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
    	// Inflated with a null parent because the view is handed to the dialog through setView.
    	View layout = inflater.inflate(R.layout.dialog_bindemail, null);
    	final EditText emailView = (EditText)layout.findViewById(R.id.emailtobind);
    	final EditText pwdView = (EditText)layout.findViewById(R.id.accountpassword);
    	// The buttons come from the inflated layout under the platform ids button1 and button2 and
    	// are wired here, so the builder adds no buttons of its own.
    	Button verButton = (Button) layout.findViewById(android.R.id.button1);
    	Button cancelButton = (Button) layout.findViewById(android.R.id.button2);
    	// Kept in a local so the button and response callbacks dismiss the dialog of this
    	// call.
    	final AlertDialog dia = new AlertDialog.Builder(ctx).setIcon(R.drawable.share_logo_douban_activated).setTitle(R.string.verify_email).setView(layout)
    			.create();
		verButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String emailtmp = emailView.getText().toString();
				String pwd = pwdView.getText().toString();
	            boolean isOk = true;
	            
	            // Each occurrence of the R.string.at text is replaced with @ before validation, so
	            // the checks below see the normalized address.
	            String at = ctx.getString(R.string.at);
	            if (emailtmp.contains(at)) {
	                emailtmp = emailtmp.replace(at, "@");
	            }
	            // The checks stop at the first failure, so one click shows at most one toast.
	            // Order: empty email, then a missing @ or a failed Utils.validateEmail, then an
	            // empty password.
	            if (emailtmp.equals("")) {
	                Utils.showToast(ctx, R.string.error_email);
	                isOk = false;
	            } else if (!emailtmp.contains("@") || !Utils.validateEmail(emailtmp)) {
	                Utils.showToast(ctx, R.string.error_email_format);
	                isOk = false;
	            } else if (pwd.equals("")) {
	                Utils.showToast(ctx, R.string.error_password);
	                isOk = false;
	            }
	            // Final copy so the response handler can put the normalized address into its
	            // success message.
	            final String email = emailtmp;
	            if (isOk) {// 输入无误
	            	// The request is asynchronous, and the dialog stays open until a response
	            	// arrives with r equal to 0.
	            	FmApp.getRadioManager(ctx).getApi().verifyEmail(email, pwd, new AsyncHttpResponseHandler() {
	        		        @Override
	        		        public void onStart() {
	        		            super.onStart();
	        		        }
	        		        @Override
	        		        public void onFinish() {
	        		            super.onFinish();
	        		        }
			    		    @Override
			    		    public void onSuccess(String content) {
			    				DBLog.d("verify", "verifyEmail:" + content);
			    		    	try {
									JSONObject jo = new JSONObject(content);
									// For example, {"r":0} shows bind_email_sent formatted with
									// the email and dismisses the dialog.
									// {"r":1,"err":"email_used"} shows email_used and leaves the
									// dialog open for another try. An err value not matched here
									// shows no toast. A body that is not JSON, or that lacks r,
									// lands in the catch.
									if (jo.getInt("r") == 0) {
										String msg = String.format(ctx.getResources().getString(
												R.string.bind_email_sent), email);
										Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
										dia.dismiss();
									} else {
										String err = jo.optString("err");
										if (err.equals("not_supported_email_suffix")) {
											Toast.makeText(ctx, R.string.not_supported_email_suffix, Toast.LENGTH_SHORT).show();
										} else if (err.equals("email_used")) {
											Toast.makeText(ctx, R.string.email_used, Toast.LENGTH_SHORT).show();
										} else if (err.equals("wrong_pwd")) {
											Toast.makeText(ctx, R.string.wrong_pwd, Toast.LENGTH_SHORT).show();
										}
									}
								} catch (JSONException e) {
									Toast.makeText(ctx, R.string.bind_email_failed, Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
			                	
			    		        super.onSuccess(content);
			    		    }

			    		    @Override
			    		    public void onFailure(Throwable error, String errmsg) {
			    		    	// Network or HTTP failure only shows bind_email_failed; the dialog
			    		    	// stays open, so the user can press verify again.
			    		    	DBLog.d("verify", "verifyEmail:" + errmsg);
			    		    	error.printStackTrace();
			    		        Toast.makeText(ctx, R.string.bind_email_failed, Toast.LENGTH_SHORT).show();
								
			    		        super.onFailure(error, errmsg);
			    		    }
			    		});
	            }
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the dialog without sending anything.
				dia.dismiss();
				
			}
		});
		dia.show();
    }
    
    /**
     * The positive button runs the caller's task, and Cancel leaves it unexecuted. An AsyncTask
     * instance can execute only once, so each call needs a fresh task.
     */
    public static void showClearConfirm(Context ctx, final AsyncTask<Void, Void, Void> atask) {
        AlertDialog dia = new AlertDialog.Builder(ctx)
        .setIcon(R.drawable.title_icon)
        .setTitle(R.string.clear_cache_details)
        .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        })
        .setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                atask.execute();
            }
        })
        .create();
        dia.show();
    }
}
