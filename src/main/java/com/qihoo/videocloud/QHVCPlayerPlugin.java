/*
 * Picks which player plugin variant backs the player and forwards the plugin lifecycle calls to
 * it, through a lazily created singleton that is itself a plugin. The constructor builds four
 * variants (normal, record, decoder, decoder_record) in a map, and TYPE_SYSTEM stands for using no
 * plugin at all. A type read from the cloud-control config at construction wins over any type
 * later passed to setPlayerPluginType. Every overridden method asks getPlayerPlugin for the
 * target, which prefers the variant that last loaded successfully over the requested one.
 * loadPlugin records that variant, or on failure starts an install of the requested type and falls
 * back to any installed variant that loads.
 */
package com.qihoo.videocloud;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.plugin.ILiveCloudPlugin;
import com.qihoo.livecloud.plugin.ILiveCloudPluginEx;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LocalSoLoadManager;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.HashMap;
import java.util.Map;

public class QHVCPlayerPlugin extends ILiveCloudPluginEx {

    public static final String TYPE_DECODER = "player_decoder";
    public static final String TYPE_DECODER_RECORD = "player_decoder_record";
    public static final String TYPE_NORMAL = "player";
    public static final String TYPE_RECORD = "player_record";
    public static final String TYPE_SYSTEM = "player_system";

    /**
     * Created only by getInstance, so the constructor's cloud-config read and callback
     * registration happen once per process.
     */
    private static QHVCPlayerPlugin sInstance;
    /**
     * Requested type, starting at TYPE_NORMAL; setPlayerPluginTypeInternal only ever sets it to
     * TYPE_SYSTEM or a key of mPlayerPluginTypes.
     */
    private String mPlayerPluginType = TYPE_NORMAL;
    /**
     * Tag reported by the variant whose loadPlugin returned 0; getPlayerPlugin looks it up as a
     * map key and prefers it over mPlayerPluginType, except in system mode.
     */
    private String mLoadedPlayerPluginType = null;
    /**
     * Cloud-control choice captured once at construction; when non-empty it makes
     * setPlayerPluginType a no-op.
     */
    private String mCloudPlayerPluginType = null;
    /**
     * Map from type string to variant; TYPE_SYSTEM has no entry, so lookups for it return null.
     */
    private Map<String, ILiveCloudPluginEx> mPlayerPluginTypes;

    protected QHVCPlayerPlugin() {
        super(TYPE_NORMAL, QHVCPlayer.getVersion(), "2.0.9.0", 4459601L);
        final String _version = QHVCPlayer.getVersion();
        mPlayerPluginTypes = new HashMap<>();
        mPlayerPluginTypes.put(TYPE_NORMAL, new ILiveCloudPluginEx(TYPE_NORMAL, _version, "2.0.9.0", 4459601L));
        mPlayerPluginTypes.put(TYPE_RECORD, new ILiveCloudPluginEx(TYPE_RECORD, _version, "2.0.9.0", 5172835L));
        mPlayerPluginTypes.put(TYPE_DECODER, new ILiveCloudPluginEx(TYPE_DECODER, _version, "2.0.9.0", 7832969L));
        mPlayerPluginTypes.put(TYPE_DECODER_RECORD, new ILiveCloudPluginEx(TYPE_DECODER_RECORD, _version, "2.0.9.0", 8496721L));

        // Applied before any caller can choose a type, so a cloud setting is in force from the
        // first use.
        mCloudPlayerPluginType = getCloudControlType();
        PlayerLogger.i("QHVCPlayer","setCloudPlayerPluginType="+mCloudPlayerPluginType);
        if (!TextUtils.isEmpty(mCloudPlayerPluginType)){
            setPlayerPluginTypeInternal(mCloudPlayerPluginType);
        }

        // Runs when a config update finishes and removes itself first, so it acts at most once. It
        // only starts a download of the cloud type and does not change mPlayerPluginType.
        CloudControlManager.getInstance().addCallback(new CloudControlManager.updateConfigCallback() {
            @Override
            public void updateConfigFinish() {
                CloudControlManager.getInstance().removeCallback(this);
                String cloudType = getCloudControlType();
                if (!TextUtils.isEmpty(cloudType)) {
                    // 如果此时 cloudcontrol 的配置为系统内核,可忽略下载流程
                    if(cloudType.compareTo(TYPE_SYSTEM) != 0 && cloudType.compareTo(mPlayerPluginType) != 0){
                        // An unknown type gives null here and is skipped, as is a variant that is
                        // already installed.
                        ILiveCloudPlugin _plugin = mPlayerPluginTypes.get(cloudType);
                        if (_plugin != null && !_plugin.isPluginInstalled()){
                            PlayerLogger.i("QHVCPlayer","cloud control checkInstallPlugin plugin="+_plugin.getTag());
                            _plugin.checkInstallPlugin(Stats.getContext(), getPluginDownloadListener(), null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps plugin_type from the config JSON: 1 system, 2 normal, 3 record, 4 decoder, 5
     * decoder_record. 0, any other value, or a null PlayerSettings give null, which means no cloud
     * override.
     */
    private String getCloudControlType(){
        String _cloudType = null;
        PlayerSettings _playerSettings = PlayerSettings.fromJsonStr(CloudControlManager.getInstance().getConfigJson());
        if (_playerSettings != null) {
            int _type = _playerSettings.getPlugin_type();
            switch (_type) {
                default:
                case 0: //default, 跟随端上不做任务处理
                    _cloudType = null; // 明确不处理
                    break;
                case 1:
                    _cloudType = TYPE_SYSTEM;
                    break;
                case 2:
                    _cloudType = TYPE_NORMAL;
                    break;
                case 3:
                    _cloudType = TYPE_RECORD;
                    break;
                case 4:
                    _cloudType = TYPE_DECODER;
                    break;
                case 5:
                    _cloudType = TYPE_DECODER_RECORD;
                    break;
            }
        }
        return _cloudType;
    }

    public static synchronized QHVCPlayerPlugin getInstance() {
        if (sInstance == null) {
            sInstance = new QHVCPlayerPlugin();
        }
        return sInstance;
    }

    /**
     * Returns null in system mode. Otherwise, for example, with decoder requested but record
     * loaded earlier, it returns the record variant, because the loaded type is checked first.
     */
    private ILiveCloudPluginEx getPlayerPlugin() {
        if (mPlayerPluginType.compareTo(TYPE_SYSTEM) == 0){
            return null;
        }
        ILiveCloudPluginEx _plugin = null;
        if (!TextUtils.isEmpty(mLoadedPlayerPluginType) && mPlayerPluginTypes.containsKey(mLoadedPlayerPluginType)){
            _plugin = mPlayerPluginTypes.get(mLoadedPlayerPluginType);
        }else if (mPlayerPluginTypes.containsKey(mPlayerPluginType)){
            _plugin = mPlayerPluginTypes.get(mPlayerPluginType);
        }
        return _plugin;
    }

    /**
     * Empty or unknown types are ignored. For example, "abc" leaves the current type unchanged
     * rather than clearing it.
     */
    private void setPlayerPluginTypeInternal(String type) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        PlayerLogger.i("QHVCPlayer","setPlayerPluginType="+type);
        if (type.compareTo(TYPE_SYSTEM) == 0 || mPlayerPluginTypes.containsKey(type)) {
            mPlayerPluginType = type;
        }
    }

    @Override
    public void backgroundInstallOrUpdatePlugin() {
        if (getPlayerPlugin() != null) {
            getPlayerPlugin().backgroundInstallOrUpdatePlugin();
        }
    }

    @Override
    public void cancelInstallOrUpdatePlugin() {
        if (getPlayerPlugin() != null) {
            getPlayerPlugin().cancelInstallOrUpdatePlugin();
        }
    }

    @Override
    public int checkInstallOrUpdatePlugin(final Context context, final PluginCallback callback) {
        return this.checkInstallPlugin(context, callback);
    }

    @Override
    public int checkInstallOrUpdatePlugin(final Context context, final PluginDownloadListener listener, final PluginCallback callback) {
        return this.checkInstallPlugin(context, listener, callback);
    }

    @Override
    public int checkInstallPlugin(final Context context, final PluginCallback callback) {
        return this.checkInstallPlugin(context, null, callback);
    }

    @Override
    public int checkInstallPlugin(final Context context, final PluginDownloadListener listener, final PluginCallback callback) {
        // In system mode no install happens, but the callback still gets onComplete with
        // background false and result 0, and the method returns 0.
        if (getPlayerPlugin() != null) {
            return getPlayerPlugin().checkInstallPlugin(context, listener, callback);
        } else if (callback != null) {
            callback.onComplete(context, false, 0);
        }
        return 0;
    }

    @Override
    public void checkUninstallPlugin() {
        if (getPlayerPlugin() != null) {
            getPlayerPlugin().checkUninstallPlugin();
        }
    }

    /**
     * Acts on the named variant whatever type is selected; an unknown type does nothing.
     */
    public void checkUninstallPlugin(String type){
        ILiveCloudPlugin _plugin = mPlayerPluginTypes.get(type);
        if (_plugin != null) {
            _plugin.checkUninstallPlugin();
        }
    }

    @Override
    public int checkUpdatePlugin(Context context, PluginDownloadListener listener) {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        return plugin != null ? plugin.checkUpdatePlugin(context, listener) : 0;
    }

    /**
     * Reports system when selected, else the loaded type if any load succeeded, else the requested
     * type.
     */
    public String getPlayerPluginType(){
        if (mPlayerPluginType.compareTo(TYPE_SYSTEM) == 0){
            return mPlayerPluginType;
        }else if (!TextUtils.isEmpty(mLoadedPlayerPluginType)){
            return mLoadedPlayerPluginType;
        }else{
            return mPlayerPluginType;
        }
    }

    @Override
    public long getPluginSize() {
        if (getPlayerPlugin() != null) {
            return getPlayerPlugin().getPluginSize();
        }
        return 0;
    }

    @Override
    public String getPluginVersion() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        // With no plugin in system mode, the Android release string serves as the version.
        return plugin == null ? Build.VERSION.RELEASE : plugin.getPluginVersion();
    }

    @Override
    public String getTag() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        return plugin != null ? plugin.getTag() : TYPE_SYSTEM;
    }

    @Override
    public boolean isDefaultPluginInstalled() {
        ILiveCloudPluginEx plugin = getPlayerPlugin();
        // System mode counts as installed because there is nothing to install.
        return plugin != null ? plugin.isDefaultPluginInstalled() : true;
    }

    @Override
    public boolean isPluginInstalled() {
        // True in system mode, when the resolved variant is installed, or when any other variant
        // is installed, matching the fallback that loadPlugin can use.
        ILiveCloudPluginEx plugin = getPlayerPlugin();
        if (plugin == null || plugin.isPluginInstalled()) {
            return true;
        }

        for (ILiveCloudPlugin _plugin : mPlayerPluginTypes.values()){
            if (_plugin.isPluginInstalled()) {
                return true;
            }
        }
        return false;
    }

    public boolean isPluginInstalled(String type){
        ILiveCloudPlugin _plugin = mPlayerPluginTypes.get(type);
        // An unknown type, including TYPE_SYSTEM, reports true.
        return _plugin != null ? _plugin.isPluginInstalled() : true;
    }

    @Override
    public boolean isPluginLoaded() {
        ILiveCloudPlugin plugin = getPlayerPlugin();
        if (plugin == null || plugin.isPluginLoaded()) {
            return true;
        }
        for (ILiveCloudPlugin _plugin : mPlayerPluginTypes.values()){
            if (_plugin.isPluginLoaded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isPluginValid() {
        ILiveCloudPluginEx plugin = getPlayerPlugin();
        if (plugin == null || plugin.isPluginValid()) {
            return true;
        }
        for (ILiveCloudPlugin _plugin : mPlayerPluginTypes.values()){
            if (_plugin.isPluginValid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int loadPlugin() {
        int _result = 0;
        ILiveCloudPluginEx player = getPlayerPlugin();
        if (player == null) {
            return _result;
        }

        _result = player.loadPlugin();
        if (_result == 0){
            // From here on getPlayerPlugin and getPlayerPluginType follow this variant.
            mLoadedPlayerPluginType = player.getTag();
        }else{
            // Installs the requested type, which may differ from the variant that just failed when
            // an earlier load left mLoadedPlayerPluginType set.
            ILiveCloudPlugin _plugin = mPlayerPluginTypes.get(mPlayerPluginType);
            if (_plugin != null){
                PlayerLogger.i("QHVCPlayer","auto checkInstallPlugin plugin="+_plugin.getTag());
                _plugin.checkInstallPlugin(Stats.getContext(), getPluginDownloadListener(), null);
            }

            // 回退到任意已安装且可加载的插件
            for (ILiveCloudPlugin _loop_player : mPlayerPluginTypes.values()){
                if (_loop_player.isPluginInstalled() && _loop_player.loadPlugin() == 0) {
                    mLoadedPlayerPluginType = _loop_player.getTag();
                    _result = 0;
                    break;
                }
            }
        }
        return _result;
    }

    @Override
    public int removePlugin() {
        // 10 is returned in system mode, where there is no plugin to remove.
        return getPlayerPlugin() != null ? getPlayerPlugin().removePlugin() : 10;
    }

    public int removePlugin(String type){
        ILiveCloudPlugin _plugin = mPlayerPluginTypes.get(type);
        return _plugin != null ? _plugin.removePlugin() : 10;
    }

    @Override
    public void setDefaultPluginInstalled(boolean installed) {
        if (!installed) {
            LocalSoLoadManager.getInstance().cancelLoadSo("transcore", "ffmpeg", "viewer", "dvrender", "jplayer");
        }
        for (ILiveCloudPlugin _plugin : mPlayerPluginTypes.values()) {
            _plugin.setDefaultPluginInstalled(installed);
        }
    }

    public void setPlayerPluginType(String type) {
        if (TextUtils.isEmpty(type))
            return;

        // Cloud control takes precedence, so a caller's choice is dropped whenever the constructor
        // found a cloud type.
        if (!TextUtils.isEmpty(mCloudPlayerPluginType)){
            // 如果存在cloudcontrol对应的相应flag，以后者为准
            return;
        }

        setPlayerPluginTypeInternal(type);
    }

}
