/*
 * Wraps the private global_config SharedPreferences file in a process-wide instance with typed
 * getters and setters, one key each. The instance comes from initialize or getOrCreate;
 * getInstance throws until one of them has run. Most setters edit inside a lock on the preferences
 * object and save with apply, which updates memory at once and writes to disk in the background.
 * Getters return a fixed default when a key is missing.
 */
package com.master.booster.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class PreferenceStore {

  /**
   * Created at most once by initialize or getOrCreate; the first context passed wins.
   */
  private static PreferenceStore instance;

  /**
   * Set only by initialize, not by getOrCreate.
   */
  private static Context appContext;
  private final SharedPreferences prefs;

  private PreferenceStore(Context context) {
      prefs = context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
  }

  /**
   * Throws IllegalStateException instead of returning null when no instance exists yet.
   */
  public synchronized static PreferenceStore getInstance() {
    if (instance == null) {
      throw new IllegalStateException(PreferenceStore.class.getSimpleName() +
              " is not initialized, call initializeInstance(..) method first.");
    }
    return instance;
  }

  public synchronized static void initialize(Context context) {
    if (instance == null) {
      instance = new PreferenceStore(context);
      appContext = context;
    }
  }

  /**
   * Lazily creates the instance without recording appContext, unlike initialize.
   */
  public synchronized static PreferenceStore getOrCreate(Context context) {
    if (instance == null) {
      instance = new PreferenceStore(context);
    }

    return instance;
  }
  /**
   * Zero until setBatterySaveApps stores a value.
   */
  public int getBatterySaveApps(){
      return prefs.getInt("battery_save_apps",0);
  }
  public boolean isNotificationShow(){
      return prefs.getBoolean("is_notification_show",false);
  }

  public float getCooldownTemp(){
      return prefs.getFloat("cooldown_temp",0.0f);
  }
  /**
   * Defaults to true, so notification cleaning stays on until it is explicitly disabled.
   */
  public boolean isNotificationCleanEnabled(){
      return prefs.getBoolean("notification_clean_enable",true);
  }
    /**
     * Locks prefs so this edit runs one at a time with the other blocks that synchronize on the
     * same object.
     */
    public void setCpuTempBeforeClean(float temp){
        synchronized (prefs) {
            prefs.edit().putFloat("cpu_temp_before_clean", temp).apply();
        }
    }

    public void setCleanTimes(int times){
        synchronized (prefs) {
            prefs.edit().putInt("clean_times",times).apply();
        }
    }
    /**
     * Writes without the prefs lock, unlike most setters.
     */
    public void setCleanedNum(long num){
        prefs.edit().putLong("cleaned_num",num).apply();
    }
    public void setCleanedTrashSize(String size){
        synchronized (prefs) {
            prefs.edit().putString("cleaned_trash_size", size).apply();
        }
    }
    /**
     * Stores the set under white_list; getWhiteList returns an empty set when the key is absent.
     */
    public void setWhiteList(Set<String> set){
        synchronized (prefs){
            prefs.edit().putStringSet("white_list",set).apply();
        }
    }
    /**
     * Written without the lock; isCnPrivacyAgreeable reads it back and returns false by default.
     */
    public void setCnPrivacyAgreeable(boolean bool){
        prefs.edit().putBoolean("cn_privacy_service_agreeable",bool).apply();
    }
    /**
     * Returns 200000000 when nothing has been stored yet.
     */
    public long getCleanedNum() {
        return prefs.getLong("cleaned_num", 200000000);
    }
    public void setCooldownTemp(float temp){
        synchronized (prefs){
            prefs.edit().putFloat("cooldown_temp",temp).apply();
        }
    }

    public void setVersionCode(int versionCode){
        synchronized (prefs){
            prefs.edit().putInt("version_code",versionCode).apply();
        }
    }
    /**
     * getLastCleanedTime returns 0 until this has been called.
     */
    public void setLastCleanedTime(long time){
        synchronized (prefs){
            prefs.edit().putLong("last_cleaned_time",time).apply();
        }
    }
    /**
     * The second apply overwrites the empty set, so the stored value ends as list.
     */
    public void setNotificationWhiteList(Set<String> list){
        synchronized (prefs){
            prefs.edit().putStringSet("notification_white_list",new HashSet<String>()).apply();
            prefs.edit().putStringSet("notification_white_list",list).apply();
        }
    }
    /**
     * setFlag and getFlag share the flag key, which reads false by default.
     */
    public void setFlag(boolean bool){
        prefs.edit().putBoolean("flag",bool).apply();
    }
    public long getLastCleanedTime(){
        return prefs.getLong("last_cleaned_time",0);
    }

    public void setLastCleanMem(int mem){
        synchronized (prefs){
            prefs.edit().putInt("last_clean_mem",mem).apply();
        }
    }
    /**
     * getFirstStartTime returns 0 until this has been called.
     */
    public void setFirstStartTime(long time){
        synchronized (prefs){
            prefs.edit().putLong("first_start_time",time).apply();
        }
    }

    /**
     * Same two-step write as the notification whitelist; the stored set ends as list.
     */
    public void setTaskKillerWhiteList(Set<String> list){
        synchronized (prefs){
            prefs.edit().putStringSet("whitelist_for_task_killer",new HashSet<String>()).apply();
            prefs.edit().putStringSet("whitelist_for_task_killer",list).apply();
        }
    }

    public void setCelsius(boolean celsius){
        synchronized (prefs){
            prefs.edit().putBoolean("celsius",celsius).apply();
        }
    }
    public long getFirstStartTime(){
        return prefs.getLong("first_start_time",0);
    }
    /**
     * The int is stored as a long, so getCanCleanMem must read it with getLong; getInt on this key
     * would throw ClassCastException.
     */
    public void setCanCleanMem(int mem){
        synchronized (prefs){
            prefs.edit().putLong("can_clean_mem",mem).apply();
        }
    }
    public void setAddShortCutTime(long time){
        synchronized(prefs){
            prefs.edit().putLong("addShortCutTime",time).apply();
        }
    }
    /**
     * Same two-step write; the stored whitelist ends as list.
     */
    public void setJunkCleanWhiteList(Set<String> list){
        synchronized (prefs){
            prefs.edit().putStringSet("whitelist_for_junk_clean",new HashSet<String>()).apply();
            prefs.edit().putStringSet("whitelist_for_junk_clean", list).apply();
        }
    }
    public void setNotificationShow(boolean bool){
        synchronized (prefs){
            prefs.edit().putBoolean("is_notification_show",bool).apply();
        }
    }
    public void setOperatorTimes(int steps){
        synchronized (prefs){
            prefs.edit().putInt("operator_times",steps).apply();
        }
    }
    /**
     * getLastCpuNotificationTime reads this exact key string, so the two must change together.
     */
    public void setLastCpuNotificationTime(long time){
        synchronized (prefs){
            prefs.edit().putLong("last_cpunotication_notification_time",time).apply();
        }
    }
    public void setNotificationCleanEnabled(boolean bool){
        synchronized (prefs){
            prefs.edit().putBoolean("notification_clean_enable",bool).apply();
        }
    }
    public boolean isCnPrivacyAgreeable(){
        return prefs.getBoolean("cn_privacy_service_agreeable",false);
    }
    public int getCleanTimes(){
        return prefs.getInt("clean_times",0);
    }
    /**
     * Uses commit, which writes to disk synchronously on the calling thread, and takes no lock.
     */
    public void setBoostSaveApps(int apps) {
        prefs.edit().putInt("boost_save_apps", apps).commit();
    }
    public void setLastMemNotificationTime(long time){
        synchronized (prefs){
            prefs.edit().putLong("last_memnotification_notificatino_time",time).apply();
        }
    }
    public long getAddShortCutTime(){
        return prefs.getLong("addShortCutTime",0);
    }
    public void setBatterySaveApps(int apps){
        synchronized (prefs){
            prefs.edit().putInt("battery_save_apps",apps).apply();
        }
    }
    public void setCpuLastClean(long time){
        synchronized (prefs){
            prefs.edit().putLong("cpu_last_clean",time).apply();
        }
    }
    /**
     * Null when no size has been saved.
     */
    public String getCleanedTrashSize(){
        return prefs.getString("cleaned_trash_size",null);
    }
    public void setLastNotificationTime(long time){
        synchronized (prefs){
            prefs.edit().putLong("last_notification_time",time).apply();
        }
    }
    public long getLastCpuNotificationTime(){
        return prefs.getLong("last_cpunotication_notification_time",0);
    }
    public void setLastBoostedTime(long time){
        synchronized (prefs){
            prefs.edit().putLong("last_boosted_time",time).apply();
        }
    }
    public long getLastMemNotificationTime(){
        return prefs.getLong("last_memnotification_notificatino_time",0);
    }
    public void setOperateTime(long time){
        synchronized (prefs){
            prefs.edit().putLong("operate_time",time).apply();
        }
    }
    /**
     * Returns -1 when no version code has been stored.
     */
    public int getVersionCode(){
        return prefs.getInt("version_code",-1);
    }
    public void setSaveSpace(long space){
        synchronized (prefs){
            prefs.edit().putLong("save_space",space).apply();
        }
    }

    public int getLastCleanMem(){
        // Zero if setLastCleanMem never ran; stored as an int, so it is read with getInt.
        return prefs.getInt("last_clean_mem",0);
    }

    public void setBatterySave(long save){
        synchronized (prefs){
            prefs.edit().putLong("battery_save",save).apply();
        }
    }
    /**
     * A missing key yields a new empty set rather than null.
     */
    public Set<String> getWhiteList(){
        return prefs.getStringSet("white_list",new HashSet<String>());
    }
    /**
     * The only scalar getter here that reads under the prefs lock.
     */
    public long getCpuLastClean(){
        synchronized (prefs){
        return prefs.getLong("cpu_last_clean",0);
        }
    }
    public boolean getFlag(){
        return prefs.getBoolean("flag",false);
    }
    /**
     * Defaults to true, so temperatures start in Celsius.
     */
    public boolean isCelsius(){
        return prefs.getBoolean("celsius",true);
    }
    public long getLastNotificationTime(){
        return prefs.getLong("last_notification_time",0);
    }
    /**
     * Reads the long written by setCanCleanMem, or 0 when absent.
     */
    public long getCanCleanMem(){
        return prefs.getLong("can_clean_mem",0);
    }
    public int getOperatorTimes(){
        return prefs.getInt("operator_times",0);
    }
    public long getLastBoostedTime(){
        return prefs.getLong("last_boosted_time",0);
    }
    /**
     * Read under the lock so it cannot fall between the two writes in setNotificationWhiteList.
     */
    public Set<String> getNotificationWhiteList(){
        synchronized (prefs){
            return prefs.getStringSet("notification_white_list",new HashSet<String>());
        }
    }
    public Set<String> getTaskKillerWhiteList() {
        synchronized (prefs) {
            return prefs.getStringSet("whitelist_for_task_killer", new HashSet<String>());
        }
    }
    public Set<String> getJunkCleanWhiteList() {
        synchronized (prefs) {
            // Locked read paired with the two-step write in setJunkCleanWhiteList.
            return prefs.getStringSet("whitelist_for_junk_clean", new HashSet<String>());
        }
    }
    public long getSaveSpace(){
        return prefs.getLong("save_space",0);
    }
    public long getBatterySave(){
        return prefs.getLong("battery_save",0);
    }
    public int getBoostSaveApps() {
        return prefs.getInt("boost_save_apps", 0);
    }
    /**
     * Zero until setJunkSize stores a value.
     */
    public long getJunkSize(){
        return prefs.getLong("junk_size",0);
    }
    public void setJunkSize(long size){
        synchronized (prefs){
            prefs.edit().putLong("junk_size",size).apply();
        }
    }
    public boolean isCleaned(){
        return prefs.getBoolean("cleaned",false);
    }
    /**
     * Read back by isCleaned, which returns false until this is first called.
     */
    public void setCleaned(boolean cleaned){
        synchronized (prefs){
            prefs.edit().putBoolean("cleaned",cleaned).apply();
        }
    }
    public int getCoolCount(){
        return prefs.getInt("cool_count",0);
    }
    public void setCoolCount(int count){
        synchronized (prefs){
            prefs.edit().putInt("cool_count",count).apply();
        }
    }
}
