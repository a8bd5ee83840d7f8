/*
 * Shows one warning dialog from an otherwise invisible activity, chosen by the integer extra
 * stored under WARNING_CODE. The user's choice becomes RadioService commands, preference writes or
 * a start of the login screen. onNewIntent stores the newest intent, and the onResume that follows
 * rebuilds the dialog from it, so a later warning sent to a live instance replaces the earlier
 * one. Button and key paths set the quit flag before finishing. onPause cancels the dialog and
 * sends the quit command if the flag is still set. The instance is registered with FmApp from
 * onCreate until onDestroy.
 */
package com.talderex.radio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talderex.radio.FmApp;
import com.talderex.radio.R;
import com.talderex.radio.controller.RadioManager;
import com.talderex.radio.model.FMSharedPreferences;
import com.talderex.radio.offline.OfflineManager;
import com.talderex.radio.service.RadioService;
import com.talderex.radio.ui.setting.LoginActivity;
import com.talderex.radio.util.NetworkHelper;

import priberix.log.NLog;

public class WarningActivity extends BaseActivity {
    /**
     * Intent extra keys. One holds the warning code, which is 0 when absent and then just
     * finishes. The other holds the channel to switch to for code 13.
     */
    public static final String WARNING_CODE = "code";
    public static final String WARNING_TO_CHANNEL = "to_channel";
    private RadioManager rm;
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Tells onPause whether to send the quit command; each dialog path sets it to match the exit
     * it leads to.
     */
    private boolean quit;
    private final String TAG = "DB_Waring";
    private FMSharedPreferences mFmsp;
    
    private FmApp app;
    private int code;
    private int channelTo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Paired with FmApp.unregister in onDestroy.
        FmApp.register(this);
        
        app = (FmApp)this.getApplicationContext();
        rm = app.getRadioManager();

        // Made again on every resume, so no setting made for an earlier code stays on it.
        builder = new AlertDialog.Builder(this);
        dialog = null;
        quit = false;
        mFmsp = app.getRadioManager().getSharedPreferences();
        
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the intent; the onResume that follows reads the new code and builds its
        // dialog.
        setIntent(intent);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        quit = false;
        final Intent intent = this.getIntent();
        code = intent.getIntExtra(WARNING_CODE, 0);
        channelTo = intent.getIntExtra(WARNING_TO_CHANNEL, 0);
        // The activity's own window stays hidden, so only the dialog is seen.
        setVisible(false);
        NLog.d(TAG, "code=" + code);
        builder = new AlertDialog.Builder(this);
        
        // Copied into every dialog made from this builder, which is all of them except code -3's;
        // code 18 replaces it after create. Each back event finishes the activity, and for codes 3
        // and 10 the back press first sends the resume command. Search is consumed; every other
        // key passes through.
        builder.setOnKeyListener(new AlertDialog.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                NLog.d(TAG, "onKeyDown keyCode=" + keyCode);
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    NLog.d(TAG, "onKeyDown KEYCODE_BACK");
                    if (event.getAction() == KeyEvent.ACTION_DOWN && (code == 3 ||
                            code == 10)){
                        quit = false;
                        sendResume();
                    }
                    finish();
                } else if (event.getKeyCode() != KeyEvent.KEYCODE_SEARCH) {
                    return false;
                }
                return true;
            }
        });
        
        // Set Dialog
        switch (code) {
            // Code 0, which is also the value when the extra is missing, shows nothing.
            case 0:
                // No warning needed.
                dialog = null;
                finish();
                break;

            case 4:
                dialog = builder.setMessage(R.string.error_no_net)
                        .setPositiveButton(R.string.ok_button, 
                                new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                quit = false;
                                             
                                // OK sends the quit only while the network is still down; if the
                                // network has come back, the activity just closes.
                                if (!NetworkHelper.isNetworkAvailable(WarningActivity.this)){
                                    quit = true;
                                    sendQuit();
                                }
                                
                                finish();
                            }
                        }).create();
                break;
            // Code 18 offers only a quit button. The key listener set on the dialog after create
            // replaces the one copied from the builder.
            case 18:
                builder.setMessage(R.string.offline_error_no_network);
                builder.setTitle(R.string.app_name)
                        .setIcon(R.drawable.title_icon)
                        .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {          
                            public void onClick(DialogInterface dialog, int which) {
                                quit = true;
                                sendQuit();
                                finish();
                            }
                        });
                     
                dialog = builder.create();
                
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            NLog.d(TAG, "onKey");
                            
                            // Back quits directly with the flag cleared, so onPause does not send
                            // the command a second time. This listener consumes every key.
                            quit = false;
                            sendQuit();
                            finish();
                        }
                        return true;
                    }
                });
                break;
            // Codes 9, 6, -1, 2 and 1 show a message with no buttons. Because the dialog is not
            // cancelable, the way out is back through the builder's key listener.
            case 9:
                dialog = builder.setMessage(R.string.error_playlist).create();
                break;
            case 22:
                // If an earlier dialog is still up, it is left as it is and nothing new is built
                // or shown.
                if (dialog != null && dialog.isShowing()) {
                    return;
                }
                
                builder.setMessage(R.string.offline_error_3g);
                // The button labelled reject quits. The button labelled OK records consent to
                // mobile data under pref_key_online_3g and switches online.
                builder.setPositiveButton(getString(R.string.reject_button), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendQuit();
                        finish();
                    }
                });
                builder.setNegativeButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mFmsp.putBoolean("pref_key_online_3g", true);
                        sendSwitchOnline();
                        finish();
                    }
                });
                dialog = builder.create();
                break;
            // Code 3 asks whether to keep streaming over mobile data. Continue records consent
            // under pref_key_online_3g and switches online.
            case 3:
                builder.setTitle(R.string.app_name).setIcon(R.drawable.title_icon)
                        .setMessage(R.string.wifi_mobile)
                        .setPositiveButton(R.string.continue_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        rm.getSharedPreferences().putBoolean(
                                                "pref_key_online_3g", true);
                                        dialog.dismiss();
                                        sendSwitchOnline();
                                        quit = false;
                                        finish();
                                    }
                                });
               // With offline content stored, the second button plays it offline. Without it, that
               // button quits and the flag starts as true, so pausing without a choice still
               // quits.
               if(!OfflineManager.getInstance().isEmpty()){
                   quit = false;
                   builder.setNegativeButton(R.string.play_offline_button, 
                           new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                           OfflineManager.getInstance().getSetting().setOfflineMode(0);
                           sendSwitchOffline();
                           quit = false;
                           finish();
                       }
                   }); 

               }else{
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
            // Code 13 asks about switching to channelTo, which is 0 if the extra is missing. With
            // a network, OK records offline_switch_channel as true and sends command 7 with the
            // channel. Cancel records false and quits only when the user is not logged in.
            case 13:
                NLog.d(TAG, "to channel " + channelTo);
                if (NetworkHelper.isNetworkAvailable(this)) {
                    quit = false;

                    dialog = builder
                    .setTitle(R.string.app_name)
                    .setIcon(R.drawable.title_icon)
                    .setMessage(R.string.wifi_mobile)
                            .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    NLog.d(TAG, "onClick");
                                    rm.getSharedPreferences().putBoolean("offline_switch_channel",
                                            true);
                                    RadioService.sendCommand(WarningActivity.this, 
                                            7, String
                                            .valueOf(channelTo));
                                    quit = false;
                                    finish();
                                }
                            }).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    rm.getSharedPreferences().putBoolean("offline_switch_channel",
                                            false);
                                    quit = !FmApp.isLogin(WarningActivity.this);
                                    finish();
                                }
                            }).create();
                    
                } else {
                    // Without a network the flag defaults to true. OK sends command 1 with the
                    // channel and clears the flag, while the quit button or a plain pause leaves
                    // it set, so onPause sends the quit.
                    quit = true;
                    dialog = builder
                    .setTitle(R.string.app_name)
                    .setIcon(R.drawable.title_icon)
                    .setMessage(R.string.no_network_switch_channel)
                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    RadioService.sendCommand(WarningActivity.this, 1, 
                                            String.valueOf(channelTo));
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
            case 6:
                dialog = builder.setMessage(R.string.error_version_low).create();
                break;
            case -1:
                dialog = builder.setMessage(R.string.error_unknown).create();
                break;
            case 2:
                dialog = builder.setMessage(R.string.error_host).create();
                break;
            case 1:
                dialog = builder.setMessage(R.string.error_time_out).create();
                break;
			// Code 20 offers quit or cancel; cancel closes without quitting.
			case 20:
				dialog = builder
						.setTitle(R.string.app_name)
						.setIcon(R.drawable.title_icon)
						.setMessage(R.string.error_using_wap)
						.setPositiveButton(R.string.quit_button,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										quit = true;
										sendQuit();
										finish();
									}
								})
						.setNegativeButton(R.string.cancel_button,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										quit = false;
										finish();
									}
								})
						.create();
				break;
            // Code -3 uses its own builder, so the builder's back handling does not apply to it.
            case -3:
                dialog = createLoginConfirmDialog(this);
                break;
            // Any other code, 10 among them, gets an OK button that quits; no message is set on
            // this builder.
            default:
                dialog = builder
                .setTitle(R.string.app_name)
                .setIcon(R.drawable.title_icon)
                .setPositiveButton(R.string.ok_button,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        quit = true;
                                        sendQuit();
                                        finish();
                                    }
                                }).create();
                break;
        }

        if (dialog != null) {
            // Not cancelable, so back and outside touches go through the listeners above instead
            // of dismissing the dialog silently.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FmApp.unregister(this);
        NLog.d(TAG, "onDestroy");
    }

    @Override
    public void onPause() {
        super.onPause();
        NLog.d(TAG, "onPause");
        if (dialog != null) {
            // Runs on every pause, including the one after finish(), so the dialog never stays up
            // once the activity leaves the foreground.
            dialog.cancel();
        }
        // Quits when the path that led here left the flag set.
        if (quit) {
            sendQuit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the hidden activity itself is consumed; back is handled only in the dialog key
        // listeners.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Command 12 goes out only while pref_key_force_offline is false, so the forced-offline
     * setting overrides consent to mobile data.
     */
    private void sendSwitchOnline() {
        boolean isForceOffline = mFmsp.getBoolean("pref_key_force_offline", false);
        if (!isForceOffline) {
            RadioService.sendCommand(this, 12);
        }
    }

    private void sendSwitchOffline() {

        RadioService.sendCommand(this, 13);

    }

    private void sendResume() {
        RadioService.sendCommand(this, 1);
    }

    /**
     * Marks the app as ready to quit before sending command 3.
     */
    private void sendQuit() {
        app.setReadyQuit(true);
        RadioService.sendCommand(this, 3);
    }
    
    /**
     * The dialog has only an OK button. OK dismisses the dialog, opens LoginActivity and finishes
     * the given activity.
     */
    private AlertDialog createLoginConfirmDialog(final Activity context) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.login_dialog_title);
        builder.setMessage(R.string.error_relogin);
        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                doLogin(context);
                context.finish();
            }
        });
        return builder.create();
    }
    
    private void doLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // NO_HISTORY keeps the login screen off the back stack once the user leaves it. CLEAR_TOP
        // clears any activities above an existing LoginActivity and brings that instance forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

}
