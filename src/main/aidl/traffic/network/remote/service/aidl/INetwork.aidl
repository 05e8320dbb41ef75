package traffic.network.remote.service.aidl;

import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;

// The traffic service's binder: served by NetworkServicePresenter, called by TrafficInfoRepositoryImpl.
interface INetwork {
    boolean isReady();
    void setAutoSaveEnabled(boolean enabled);
    TrafficPackageInfoEntity getTrafficPackage(int type);
    void saveTrafficPackage(in TrafficPackageInfoEntity info);
    void deleteTrafficPackage(int type);
    long getTrafficSummary(int type);
    AutoSaveSettingInfoEntity getAutoSaveSetting();
    void saveAutoSaveSetting(in AutoSaveSettingInfoEntity info);
    List<TrafficInfoEntity> queryTrafficInfos(long startTime, long endTime);
    List<TrafficInfoEntity> queryAppTraffic(String pkg, int type);
}
