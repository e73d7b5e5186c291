/*
 * Static helpers for activities and contexts. They cover keyboard control handed to DeviceTool, a
 * one-time launcher shortcut migration driven by default SharedPreferences flags, a major-version
 * check against the version stored in AppPrefs, clipboard copy, a click debouncer, and foreground
 * or background checks through ActivityManager. The only in-memory state is the pair of static
 * click fields, which isShouldClick reads and updates on each call. Every caller in the process
 * therefore shares one debounce record.
 */
package com.norlavex.client.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.norlavex.client.R;
import com.norlavex.client.data.prefs.AppPrefs;
import com.norlavex.client.ui.activity.StartActivity;

import java.util.Iterator;
import java.util.List;

public class ActivityUtils {
    /**
     * Id of the last view let through by isShouldClick(int); it stays 0 until the first positive
     * id arrives.
     */
    private static  int LAST_CLICK_ID=0;
    /**
     * Time in ms of the last click passed by the time check. It starts at 0, so the first timed
     * click always passes.
     */
    private static long LAST_CLICK_TIME = 0;
    private static final long CLICK_TIME_INTERVAL = 1500;//点击间隔时间1500ms

    public static void hideInputManager(Activity activity) {
        DeviceTool.hideInputManager(activity);
    }

    public static void showInputManager(Context context, EditText editText) {
        DeviceTool.showInputManager(context, editText);
    }

    public static void simulateKey(int keyCode) {
        DeviceTool.simulateKey(keyCode);
    }

    /**
     * Any failure while asking the input method service is swallowed, and the result stays false.
     */
    public static boolean isKeyBoardActive(Context context){
        boolean isActive = false;
        InputMethodManager imm;
        try {
            imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            isActive = imm.isActive();//isOpen若返回true，则表示输入法打开
        }catch (Exception e){}
        return isActive;
    }

    /**
     * 检查版本在某些情况下是否需要进行快捷方式（删除以前的老快捷方式）
     * @param act 当前活动
     */
    public static void checkShortCut(Activity act) {
        // Three flag-gated steps run in order, and each commits its own flags, so later steps see
        // earlier writes. On a first run with no flags set, step one is skipped. Step two removes
        // the shortcut titled app_name and clears isCheck_shortCut. Step three then adds a fresh
        // shortcut and sets isCheck_newShortCut and isthreeShortCut, so later calls do nothing.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(act);

        try {
            // 版本更新之前
            if (sp.getBoolean("isCheck_shortCut", false) && !sp.getBoolean("isDelete_oldShortCut", false)) {
                // Removes a shortcut under a fixed earlier title, only while the old check flag is
                // set and no deletion has been recorded.
                delShortcut(act, "金蝶微博");

                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isDelete_oldShortCut", true);
                editor.putBoolean("isCheck_shortCut", false);
                editor.commit();
            }

            // 新名称的 快捷方式
            if (!sp.getBoolean("isCheck_newShortCut", false)) {
                delShortcut(act, act.getString(R.string.app_name));

                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isDelete_oldShortCut", true);
                editor.putBoolean("isCheck_shortCut", false);
                editor.commit();
            }

            // 现在可以直接添加 快捷方式
            if (!sp.getBoolean("isCheck_shortCut", false) && !sp.getBoolean("isthreeShortCut", false)) {
                // 添加快捷方式
                addShortCut(act);

                // 标志
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isCheck_newShortCut", true);
                editor.putBoolean("isthreeShortCut", true);
                editor.commit();
            }
        } catch (Exception e) {
            // A failure stops the remaining steps and leaves their flags unset, so they are tried
            // again on the next call.
            e.printStackTrace();
        }
    }

    /**
     * 添加快捷方式
     * @param act 当前活动
     */
    public static void addShortCut(Activity act) {
        Intent installShortCut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        installShortCut.putExtra(Intent.EXTRA_SHORTCUT_NAME, act.getString(R.string.app_name));
        // 不允许重复创建(不一定有效)
        installShortCut.putExtra("duplicate", false);

        // The shortcut opens StartActivity as a MAIN/LAUNCHER entry in a new task.
        Intent shortCut = new Intent(act, StartActivity.class);
        shortCut.setAction(Intent.ACTION_MAIN);
        shortCut.addCategory(Intent.CATEGORY_LAUNCHER);
        shortCut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installShortCut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortCut);
        Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(act, R.drawable.app_icon);
        installShortCut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

        // 发送广播生成快捷方式
        act.sendBroadcast(installShortCut);
    }
    /**
     * 检测是否有相同的快捷方式
     * @param activity 当前活动
     * @return 是否有相同的快捷方式
     */
    public static boolean hasShortCut(Activity activity) {
        // Looks for launcher favorites rows whose title equals the trimmed app_name; any row means
        // true, and a null cursor yields false.
        boolean isInstallShortcut = false;
        final String AUTHORITY = "com.android.launcher.settings";
        final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");

        ContentResolver cr = activity.getContentResolver();
        Cursor c = cr.query(CONTENT_URI, null, "title=?", new String[] { activity.getString(R.string.app_name).trim() },
                null);
        if (c != null && c.getCount() > 0) {
            isInstallShortcut = true;
        }
        if (c != null) {
            c.close();
        }
        return isInstallShortcut;
    }

    /**
     * 删除快捷方式
     * @param activity 当前活动
     * @param appName 快捷方式的名称
     */
    private static void delShortcut(Activity activity, String appName) {
        // The broadcast carries the shortcut name plus a MAIN intent aimed at the fixed component
        // built below.
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
        String appClass = "ACT_Start";
        ComponentName comp = new ComponentName("com.melvenix.client", appClass);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_MAIN).setComponent(comp));

        // 发送广播
        activity.sendBroadcast(shortcut);
    }
    /**
     * True only when the stored version name differs from the current one and their leading parts
     * also differ. Each part is cut at the index VerifyTools.checkSubStrIndex returns for "." and
     * 2, and is empty on -1. With index 3 for both "5.2.1" and "5.3.0", the parts "5.2" and "5.3"
     * differ, giving true; "5.2.1" to "5.2.4" gives "5.2" twice, so false.
     */
    public static boolean is_new_or_big_update(){
        String current_version=AndroidUtils.getVersionName();
        String old_version= AppPrefs.getVersion_name();
        boolean result =false;
        // Without a current version name nothing is decided or stored.
        if(!StringUtils.hasText(current_version)){
            return result;
        }

        if(!old_version.equals(current_version)){
            String current_version_number="";
            String old_version_number="";

            if(StringUtils.hasText(old_version)){
                int index_old=VerifyTools.checkSubStrIndex(old_version,".",2);
                if(index_old!=-1){
                    old_version_number=old_version.substring(0,index_old);
                }
            }
            int index_current=VerifyTools.checkSubStrIndex(current_version,".",2);
            if(index_current!=-1){
                current_version_number=current_version.substring(0,index_current);
            }

            if (!current_version_number.equals(old_version_number)){
                result=true;
            }
            // Saved on any change, big or not, so the same change is reported only once.
            AppPrefs.setVersion_name(current_version);
        }
        return result;
    }
    /**
     * 复制字符串至系统剪贴板
     * @param text
     */
    public static void copyText(Context context,String text){
        // Null text does nothing and shows no toast. API 11 and later use the content
        // ClipboardManager, older releases the text one.
        if(null != text){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
                android.content.ClipboardManager cm = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
            }
            else {
                android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
            }
            ToastUtils.showMessage(context, R.string.toast_copy_text_success);
        }
    }
    /**
     * 是否允许点击。
     * 区分ID 只阻止同一个View 的多次点击
     * */
    public static boolean isShouldClick(int id) {
        // A positive id differing from the last one passes at once and becomes the last id,
        // without touching the timer. A repeated id, or an id of 0 or below, passes only when more
        // than 1500 ms have passed since the last timed pass, and then restarts the timer. With
        // no-argument calls at t=10000, 10800 and 11600 ms, the first and third pass and the
        // second is refused.
        boolean isShould = false;
        // 如果是不是同一个，直接放过。并记录ID
        if(id > 0 && id != LAST_CLICK_ID){
            LAST_CLICK_ID = id;
            isShould = true;
        }else{
            // 可以点击
            long now = System.currentTimeMillis();
            // Math.abs makes a clock moved backwards still count as elapsed time.
            if (Math.abs(now - LAST_CLICK_TIME) > CLICK_TIME_INTERVAL) {
                LAST_CLICK_TIME = now;
                isShould = true;
            }
        }

        return isShould;
    }
    /**
     * 是否允许点击（有间隔时间的点击）
     * @return
     */
    public static boolean isShouldClick() {
        // -1 always falls through to the time check, so all no-argument callers share one window.
        return isShouldClick(-1);
    }
    public static boolean isTopOrBackground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // True when the top activity of the most recent task belongs to this package.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String packageName = cn.getPackageName();
        if(packageName != null && packageName.equals(mContext.getPackageName())){
            return true;
        }
        return false;
    }
    public static boolean isTopActivity(Context mContext) {
        String packageName = mContext.getPackageName();
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = am.getRunningTasks(1);
        // An empty task list counts as not on top.
        if (tasksInfo.size() > 0) {
            return packageName.equals(tasksInfo.get(0).topActivity.getPackageName());
        }
        return false;
    }
    /**
     * 判断当前应用程序是否后台运行
     * @param mContext
     * @return boolean
     */
    public static boolean isBackgroundRunning(Context mContext) {
        // Takes the first running process whose name starts with the package name, so a
        // ":"-suffixed process of the app also matches. The app counts as background when that
        // process is neither foreground nor visible, or when the keyguard restricts input. No
        // match, or no ActivityManager, returns false.
        boolean isInBack=false;
        String processName = mContext.getPackageName();
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Activity.ACTIVITY_SERVICE);
        KeyguardManager keyguardManager = (KeyguardManager) mContext.getSystemService(Activity.KEYGUARD_SERVICE);

        if (activityManager == null) {
            return isInBack;
        }

        List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processList.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo process = iterator.next();
            // 只看第一个匹配的进程
            if (process.processName.startsWith(processName)) {
                boolean isBackground = process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                boolean isLockedState = keyguardManager.inKeyguardRestrictedInputMode();

                if (isBackground || isLockedState) {
                    isInBack = true;
                }
                return isInBack;
            }
        }
        return isInBack;
    }
}
