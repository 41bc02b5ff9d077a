/*
 * Keeps one shared set of permission guides, keyed by permission type; each guide picks a
 * resource-based message and title and decides whether to show a guide dialog. Status checks go
 * through an AuthGuide bridge created once in the constructor; if that fails, no guides exist and
 * createDialog returns null. A guide's create checks the bridge status, can limit how often it
 * appears using counters in the default preferences, then either shows a GuideDialog or records
 * the guide at once. Recording marks the guide done, opens the bridge's guide, posts a
 * notification and blocks further counted displays.
 */
package app.core;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo360.mobilesafe.api.Pref;
import com.valtarel.fenshen.services.NLService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class PermissionGuideManager {
    /**
     * Created lazily by getInstance.
     */
    public static volatile PermissionGuideManager instance;

    /**
     * One guide per permission type; stays null when the bridge cannot be created.
     */
    public SparseArray<Guide> guides;
    public AuthGuide pluginHost = null;
	
	/**
	 * Gives the bridge its named preferences through Pref.
	 */
	public AuthGuide.PrefsProvider prefsProvider = new AuthGuide.PrefsProvider(){
		@Override
		public SharedPreferences getSharedPreferences(Context context, String name){
			return Pref.getSharedPreferences(name);
		}
	};	
	
	public AuthGuide.BroadcastDispatcher receiverRegistrar = new AuthGuide.BroadcastDispatcher(){
		@Override
		public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
			
		}
		
		@Override
		public void sendBroadcast(Context context, Intent intent) {
			
		}
	};
	
	public AuthGuide.AuthResultListener statusListener = new AuthGuide.AuthResultListener(){
		@Override
		public void onAuthResult(int status, int request, String text) {
			
		}
	};
	
	public AuthGuide.AuthDataSource channelCallback = new AuthGuide.AuthDataSource() {
		@Override
		public boolean isEnabled() {
			return false;
		}
		
		@Override
		public byte[] fetchData(String cmd, List<String> requestedParams, long timeout) {
			return null;
		}
	};	

    public PermissionGuideManager() {
		try {
			// Any failure leaves pluginHost null, and the early return below then leaves guides
			// null too.
			pluginHost = new AuthGuide(PluginApplication.getAppContext(), false, prefsProvider, receiverRegistrar, statusListener, channelCallback);
		} catch(Exception e){ 
			; 
		}
		
		if(pluginHost == null) return;

        guides = new SparseArray<Guide>(6);

        // Type 12 picks its message by checking ROM traits in a fixed order; the first match wins,
        // and the last branch is the general fallback.
        guides.put(12, new BaseGuide(pluginHost, 12) {
            @Override
            public String getMessage() {
                Context context = PluginApplication.getAppContext();
                if (RomDetector.hasFixedAutobootTip()) {
                    return context.getString(2131689531);
                } else if (RomDetector.hasDefaultAutobootTip()) {
                    return String.format(context.getString(2131689539), context.getString(2131689509));
                } else if (DeviceUtils.isMiuiRom()) {
                    // The UI version name minus its first character is parsed as a number; lv
                    // stays -1 when the property is empty or not numeric, and only 7 and 8 have
                    // their own messages, so other versions fall through to the manufacturer
                    // checks.
                    int lv = -1;
                    String miuiName = DeviceUtils.getSystemProperty("ro.miui.ui.version.name");
                    if (!TextUtils.isEmpty(miuiName)) {
                        try {
                            lv = Integer.parseInt(miuiName.substring(1));
                        } catch (Throwable e) {
                        }
                    }
                    if (lv == 7) {
                        return String.format(context.getString(2131689527), context.getString(2131689509));
                    } else if (lv == 8) {
                        return context.getString(2131689528);
                    }
                }

                if ("meizu".equalsIgnoreCase(Build.MANUFACTURER)) {
                    return String.format(context.getString(2131689526), context.getString(2131689509));
                } else if (RomUtils.isVivo()) {
                    return String.format(context.getString(2131689537), context.getString(2131689509));
                } else if (DeviceUtils.isLetvRom()) {
                    return String.format(context.getString(2131689525), context.getString(2131689509));
                } else if ("GiONEE".equalsIgnoreCase(Build.MANUFACTURER)) {
                    return String.format(context.getString(2131689517), context.getString(2131689509));
                } else if (RomDetector.isCoolpad()) {
                    return String.format(context.getString(2131689522), context.getString(2131689509));
                } else {
                    return String.format(context.getString(2131689539), context.getString(2131689509));
                }
            }

            @Override
            public int getTitleRes() {
                return 2131689562;
            }

            @Override
            public Dialog create(Context context, boolean isDialog, boolean needCheck, boolean showCheckDetail) {
                // Once auth_backgroud_guided is true in the default preferences, this guide never
                // shows again, and no bridge check runs.
                SharedPreferences sp = Pref.getDefaultSharedPreferences();
                if (sp.getBoolean("auth_backgroud_guided", false))
                    return null;
                return super.create(context, isDialog, needCheck, showCheckDetail);
            }
        });

        guides.put(11, new BaseGuide(pluginHost, 11) {
            @Override
            public String getMessage() {
                Context context = PluginApplication.getAppContext();
                // All of these ROMs share the general message, the same one the final return uses.
                if (RomDetector.hasFixedAutobootTip()
                        || RomDetector.hasDefaultAutobootTip()
                        || "meizu".equalsIgnoreCase(Build.MANUFACTURER)
                        || DeviceUtils.isMiuiRom()
                        || "GiONEE".equalsIgnoreCase(Build.MANUFACTURER)) {
                    return String.format(context.getString(2131689515), context.getString(2131689509));
                }
                if (DeviceUtils.isLetvRom()) {
                    return String.format(context.getString(2131689515), context.getString(2131689509));
                } else if (RomUtils.isVivo()) {
                    return String.format(context.getString(2131689536), context.getString(2131689509));
                } else if (RomDetector.isCoolpad()) {
                    // Version 4 and below use one message, and later versions use another.
                    if (RomDetector.getRomVersion() <= 4)
                        return String.format(context.getString(2131689518), context.getString(2131689509));
                    else
                        return String.format(context.getString(2131689520), context.getString(2131689509));
                }
                return  String.format(context.getString(2131689515), context.getString(2131689509));
            }

            @Override
            public int getTitleRes() {
                return 2131689674;
            }
        });
        guides.put(24, new BaseGuide(pluginHost, 24) {
            @Override
            public String getMessage() {
                return String.format(PluginApplication.getAppContext().getString(2131689538), PluginApplication.getAppContext().getString(2131689509));
            }

            @Override
            public int getTitleRes() {
                return 2131689674;
            }
        });
        guides.put(26, new BaseGuide(pluginHost, 26) {
            @Override
            public String getMessage() {
                if (RomDetector.hasDefaultAutobootTip()) {
                    return String.format(PluginApplication.getAppContext().getString(2131689540), PluginApplication.getAppContext().getString(2131689509));
                } else if (RomDetector.isCoolpad()) {
                    // Only version exactly 4 gets the formatted message; any other version gets
                    // the plain string.
                    if (RomDetector.getRomVersion() == 4) {
                        return String.format(PluginApplication.getAppContext().getString(2131689516), PluginApplication.getAppContext().getString(2131689509));
                    } else {
                        return PluginApplication.getAppContext().getString(2131689524);
                    }
                } else {
                    return String.format(PluginApplication.getAppContext().getString(2131689541), PluginApplication.getAppContext().getString(2131689509));
                }
            }

            @Override
            public int getTitleRes() {
                return 2131689856;
            }
        });
        // Types 27 and 5 show the same message under different titles.
        guides.put(27, new BaseGuide(pluginHost, 27) {
            @Override
            public String getMessage() {
                return String.format(PluginApplication.getAppContext().getString(2131689530), PluginApplication.getAppContext().getString(2131689509));
            }

            @Override
            public int getTitleRes() {
                return 2131689544;
            }
        });
        guides.put(5, new BaseGuide(pluginHost, 5) {
            @Override
            public String getMessage() {
                return String.format(PluginApplication.getAppContext().getString(2131689530), PluginApplication.getAppContext().getString(2131689509));
            }

            @Override
            public int getTitleRes() {
                return 2131689543;
            }
        });
    }

    /**
     * Double-checked locking keeps concurrent first calls from building two managers; later calls
     * skip the lock.
     */
    public static PermissionGuideManager getInstance() {
        if (instance == null) {
            synchronized (PermissionGuideManager.class) {
                if (instance == null) {
                    instance = new PermissionGuideManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the bridge status for the type, answering type 27 locally when it can; any
     * exception, including a null bridge, gives 3.
     */
    public int getAuthStatus(int type) {
        try {
			if (type == 27)
			{
				// For type 27, a connected NLService, or this package appearing among the enabled
				// listeners, gives 1 without asking the bridge.
				if (!NLService.connected)
				{
					Context context = PluginApplication.getAppContext();
					boolean enable = false;
					try{
						String pkgName = context.getPackageName();
						String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
						if (!TextUtils.isEmpty(flat)) {
							// The setting is a colon-separated list of flattened component names;
							// only the package part is compared, so any listener in this package
							// counts.
							String[] names = flat.split(":");
							for (int i = 0; i < names.length; i++) {
								final ComponentName cn = ComponentName.unflattenFromString(names[i]);
								if (cn != null) {
									if (TextUtils.equals(pkgName, cn.getPackageName())) {
										enable = true;
										break;
									}
								}
							}
						}					
					}catch(Exception e){
						;
					}
	
					if(enable == false) return pluginHost.queryAuthStatus2(type);
				}
				
				return 1;
			}
			return pluginHost.queryAuthStatus2(type);
		} catch(Exception e){ ; }
		
		return 3;
    }

    public Dialog createDialog(Context context, int type, boolean dialog, boolean needCheckResult, boolean showCheckDetail) {
        try {
            // An unknown type gives null; a null guides map throws inside the try and also ends in
            // null.
            Guide guide = guides.get(type);
            if (guide != null) {
                return guide.create(context, dialog, needCheckResult, showCheckDetail);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public interface Guide {
        String getMessage();

        Dialog create(Context context, boolean isDialog, boolean needCheck, boolean showCheckDetail);
    }

    public static abstract class BaseGuide implements Guide {
        /**
         * Formats the day only, so the once-per-day check compares calendar dates: calls at 09:00
         * and 23:00 on the same day give equal strings.
         */
        public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        public AuthGuide pluginHost;
        public final int guideId;
        public String timesKey;
        public String lastDateKey;

        public BaseGuide(AuthGuide pluginHost, int guideId) {
            this.pluginHost = pluginHost;
            this.guideId = guideId;
            // Preference keys are built from the guide id, so each guide has its own counter and
            // last date.
            timesKey = StringHelper.concat("auth_guide_times_", guideId);
            lastDateKey = StringHelper.concat("auth_guide_last_date_", guideId);
        }

        @Override
        public Dialog create(final Context context, boolean isDialog, boolean needCheck, boolean showCheckDetail) {
            // Guiding needs an available bridge and a status other than 0, 1 and 4; status 6 also
            // blocks, except for guide 26.
            boolean canGuide = pluginHost.isRomAdapted()
                    && pluginHost.queryAuthStatus2(guideId) != 0
                    && pluginHost.queryAuthStatus2(guideId) != 4
                    && (pluginHost.queryAuthStatus2(guideId) != 6 || guideId == 26)
                    && pluginHost.queryAuthStatus2(guideId) != 1;

            if (!canGuide) {
                return null;
            } else {
                if (needCheck) {
                    // Shown at most three times, and at most once per day.
                    SharedPreferences sp = Pref.getDefaultSharedPreferences();
                    int times = sp.getInt(timesKey, 0);
                    if (times >= 3) {
                        return null;
                    } else {
                        // Trace: the first call of a day with times 0 saves today's date and times
                        // 1, then shows; a second call that day finds the same date and returns
                        // null; after three showing days times is 3 and every later call returns
                        // null.
                        String lastDate = sp.getString(lastDateKey, null);
                        String nowDate = dateFormat.format(Calendar.getInstance().getTime());
                        if (lastDate == null || !lastDate.equals(nowDate)) {
                            // The counters are saved before the dialog appears, so a display
                            // counts even if the dialog is dismissed at once.
                            SharedPreferences.Editor ed = sp.edit();
                            ed.putString(lastDateKey, nowDate);
                            ed.putInt(timesKey, times + 1);
                            ed.apply();
                        } else {
                            return null;
                        }
                        return showDialog(context, isDialog, showCheckDetail);
                    }
                } else
                    return showDialog(context, isDialog, showCheckDetail);
            }
        }

        public final Dialog showDialog(Context context, boolean isDialog, boolean showCheckDetail) {
            // Non-dialog mode records the guide immediately and returns no dialog.
            if (!isDialog) {
                recordShown();
                return null;
            }
            // The detail resource is 0 when showCheckDetail is false.
            PermissionGuideDialog dialog = new PermissionGuideDialog(context, 0, getTitleRes(), showCheckDetail ? 2131689665 : 0, 2131689664, true);
            // Recording happens when the dialog is dismissed, not when it opens.
            dialog.dismissListener = new PermissionGuideDialog.DismissListener() {
                @Override
                public void onDismiss() {
                    recordShown();
                }
            };
            dialog.show();
            return dialog;
        }

        /**
         * Marks the guide done in the bridge, opens its guide and posts the message as
         * notification id 2; a RemoteException skips whichever of those steps remain.
         */
        public final void recordShown() {
            try {
                pluginHost.setAuthStatus2(guideId, true);
                pluginHost.startAuthGuide(guideId);
                String message = getMessage();
                int id = 2;
                Notifier.getInstance().show(id, message);
            } catch (Exception e) {
            }
            // Runs even after a RemoteException and sets the counter to 3, so the needCheck path
            // never shows this guide again.
            Pref.getDefaultSharedPreferences().edit().putInt(timesKey, 3).apply();
        }

        /**
         * Title resource for the dialog, supplied by each guide.
         */
        public abstract int getTitleRes();
    }
}
