/*
 * Supplies, from one provider, the lifecycle-aware component classes, the lifecycle event types,
 * the dependency pairs between those components, and the implementation classes behind each
 * injection point. allLifecycleAware and allLifecycleEvents return fresh lists of classes.
 * createDag links 53 pairs over the same 17 component classes in a DependencyGraph and throws on
 * the first pair the graph rejects. getInjector looks a requested type up in the static injectors
 * map and instantiates each class registered for it. The map is filled by static initializers when
 * the class is initialized, so it is complete before any instance method runs, and no method keeps
 * instance state.
 */
package com.talderex.radio;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import app.core.lifecycle.graph.dag.impl.DependencyGraph;

import com.tencent.blackkey.apn.ApnManager;
import com.tencent.blackkey.backend.adapters.intent.JsIntentHandler;
import com.tencent.blackkey.backend.adapters.network.MOONetLifecycle;
import com.tencent.blackkey.backend.adapters.usecase.UseCaseInject;
import com.tencent.blackkey.backend.adapters.webview.BKPluginInjector;
import com.tencent.blackkey.backend.deeplink.BKIntentHandler;
import com.tencent.blackkey.backend.frameworks.jsbridge.IPluginInject;
import com.tencent.blackkey.backend.frameworks.local.LocalSongInject;
import com.tencent.blackkey.backend.frameworks.login.UserManager;
import com.tencent.blackkey.backend.frameworks.login.adapter.usecase.UserUseCaseInject;
import com.tencent.blackkey.backend.frameworks.media.MediaLifecycleEvent;
import com.tencent.blackkey.backend.frameworks.media.audio.MediaServiceInitiator;
import com.tencent.blackkey.backend.frameworks.media.audio.PlayMediaRepoInject;
import com.tencent.blackkey.backend.frameworks.media.extra.AudioMainExtraInfoManager;
import com.tencent.blackkey.backend.frameworks.network.CycloneBootstrap;
import com.tencent.blackkey.backend.frameworks.network.CycloneInitiator;
import com.tencent.blackkey.backend.frameworks.network.NetLifecycle;
import com.tencent.blackkey.backend.frameworks.network.NetworkExceptionReader;
import com.tencent.blackkey.backend.frameworks.network.NoNetworkExceptionReader;
import com.tencent.blackkey.backend.frameworks.network.PlatformCycloneInitiator;
import com.tencent.blackkey.backend.frameworks.songswitch.config.SongBlockMessageManager;
import com.tencent.blackkey.backend.frameworks.statistics.CommonValueInject;
import com.tencent.blackkey.backend.frameworks.statistics.ITrackerConfig;
import com.tencent.blackkey.backend.frameworks.streaming.speedtest.CdnManager;
import com.tencent.blackkey.backend.frameworks.tracker.OaidCommonValueInjector;
import com.tencent.blackkey.backend.session.UUIDValueInjector;
import com.tencent.blackkey.backend.usecases.jsbridge.plugin.PluginInjector;
import com.tencent.blackkey.backend.usecases.statistics.path.ActivityMediaPath;
import com.tencent.blackkey.common.adapters.log.LogAdapterInject;
import com.tencent.blackkey.common.frameworks.adapter.lifecycle.ModularLifecycle;
import com.tencent.blackkey.common.frameworks.adapter.tracker.PlatformTrackerConfig;
import com.tencent.blackkey.common.frameworks.crash.CrashLifecycle;
import com.tencent.blackkey.common.frameworks.runtime.ManagerMappingInitializer;
import com.tencent.blackkey.common.frameworks.usecase.UseCaseHandlerInject;
import com.tencent.blackkey.common.frameworks.usecase.adapter.UseCaseExceptionPresenter;
import com.tencent.blackkey.common.utils.GsonInit;
import com.tencent.blackkey.component.logger.ILogAdapterInject;
import com.tencent.blackkey.component.logger.L;
import com.tencent.blackkey.exception.IExceptionReader;
import com.tencent.blackkey.frontend.adapters.portal.IPortalBuilderInject;
import com.tencent.blackkey.frontend.adapters.portal.LoginPortalBuilder;
import com.tencent.blackkey.frontend.adapters.portal.PortalLauncher;
import com.tencent.blackkey.frontend.usecases.media.notification.AudioNotificationInject;
import com.tencent.blackkey.frontend.utils.DisplayEnvLifecycle;
import com.tencent.blackkey.frontend.widget.NetworkExceptionPresenter;
import com.tencent.tme.platform.beacon.impl.StatCommonValueInjector;
import com.tencent.tme.platform.inject.contracts.IInject;
import com.tencent.tme.platform.inject.contracts.InjectProvider;
import com.tencent.tme.platform.intenthandler.contracts.IIntentHandlerInject;
import com.tencent.tme.platform.issue_tracking.contracts.IssueTrackingManager;
import com.tencent.tme.platform.lifecycle.contracts.AppLifecycleEvent;
import com.tencent.tme.platform.lifecycle.contracts.ComponentLifecycleEvent;
import com.tencent.tme.platform.lifecycle.contracts.ILifecycleAware;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleEvent;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleProvider;
import com.tencent.tme.platform.lifecycle.contracts.LifecycleStage;
import com.tencent.tme.platform.lifecycle.contracts.ProcessLifecycleEvent;
import com.tencent.tme.platform.push.contracts.PushManager;
import com.tencent.tme.platform.push.impl.CycloneWnsPushInitiator;
import com.tencent.tme.platform.ui_delegation.contracts.ExceptionPresenter;
import com.tencent.tme.platform.ui_delegation.contracts.UiInit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@Keep
public class Hologram implements
  InjectProvider,
  LifecycleProvider {

  @Keep
  @Override
  @NonNull
  public List<Class<? extends ILifecycleAware>> allLifecycleAware() {
    // Capacity 17 matches the seventeen adds below, so the backing array never grows. Every call
    // returns a new mutable list, so a caller's changes do not reach later calls. Each class
    // listed here also takes part in at least one pair in createDag, so adding or removing a
    // component means touching both methods.
    List<Class<? extends ILifecycleAware>> list = new ArrayList<>(17);
    list.add(MOONetLifecycle.class);
    list.add(AudioMainExtraInfoManager.class);
    list.add(ActivityMediaPath.class);
    list.add(SongBlockMessageManager.class);
    list.add(IssueTrackingManager.class);
    list.add(PushManager.class);
    list.add(CdnManager.class);
    list.add(UserManager.class);
    list.add(CrashLifecycle.class);
    list.add(UiInit.class);
    list.add(ModularLifecycle.class);
    list.add(DisplayEnvLifecycle.class);
    list.add(NetLifecycle.class);
    list.add(ApnManager.class);
    list.add(GsonInit.class);
    list.add(PortalLauncher.class);
    list.add(L.class);
    return list;
  }

  @Keep
  @Override
  @NonNull
  public List<Class<? extends LifecycleEvent>> allLifecycleEvents() {
    // Capacity 5 matches the five adds, and the result keeps the insertion order shown; like the
    // method above, each call builds a separate list.
    List<Class<? extends LifecycleEvent>> list = new ArrayList<>(5);
    list.add(MediaLifecycleEvent.class);
    list.add(LifecycleStage.class);
    list.add(AppLifecycleEvent.class);
    list.add(ComponentLifecycleEvent.class);
    list.add(ProcessLifecycleEvent.class);
    return list;
  }

  @Keep
  @Override
  @NonNull
  public DependencyGraph createDag() {
    // Each addDependency call passes a pair, a first class and a second. A false return is treated
    // as fatal and reported, per the message, as a cycle between the two, so a new pair that the
    // graph rejects makes this method throw a RuntimeException instead of returning a graph.
    DependencyGraph dag = new DependencyGraph();
    // MOONetLifecycle is only ever a second argument in this method. The pairs are grouped by
    // first argument, and a class's own group is added before any later group names it as a
    // target; for example, IssueTrackingManager's group comes before PushManager names it.
    if (!dag.addDependency(IssueTrackingManager.class, MOONetLifecycle.class)) {
      throw new RuntimeException("检测到循环依赖IssueTrackingManager <-> MOONetLifecycle");
    }
    if (!dag.addDependency(PushManager.class, MOONetLifecycle.class)) {
      throw new RuntimeException("检测到循环依赖PushManager <-> MOONetLifecycle");
    }
    if (!dag.addDependency(PushManager.class, IssueTrackingManager.class)) {
      throw new RuntimeException("检测到循环依赖PushManager <-> IssueTrackingManager");
    }
    if (!dag.addDependency(CdnManager.class, MOONetLifecycle.class)) {
      throw new RuntimeException("检测到循环依赖CdnManager <-> MOONetLifecycle");
    }
    if (!dag.addDependency(CdnManager.class, SongBlockMessageManager.class)) {
      throw new RuntimeException("检测到循环依赖CdnManager <-> SongBlockMessageManager");
    }
    if (!dag.addDependency(CdnManager.class, AudioMainExtraInfoManager.class)) {
      throw new RuntimeException(
        "检测到循环依赖CdnManager <-> AudioMainExtraInfoManager");
    }
    if (!dag.addDependency(CdnManager.class, ActivityMediaPath.class)) {
      throw new RuntimeException("检测到循环依赖CdnManager <-> ActivityMediaPath");
    }
    if (!dag.addDependency(UserManager.class, MOONetLifecycle.class)) {
      throw new RuntimeException("检测到循环依赖UserManager <-> MOONetLifecycle");
    }
    // UserManager's targets include PushManager and CdnManager, whose groups are already in place
    // above. CrashLifecycle, UiInit, ModularLifecycle, NetLifecycle, GsonInit and L later list
    // UserManager in turn.
    if (!dag.addDependency(UserManager.class, PushManager.class)) {
      throw new RuntimeException("检测到循环依赖UserManager <-> PushManager");
    }
    if (!dag.addDependency(UserManager.class, CdnManager.class)) {
      throw new RuntimeException("检测到循环依赖UserManager <-> CdnManager");
    }
    if (!dag.addDependency(UserManager.class, SongBlockMessageManager.class)) {
      throw new RuntimeException("检测到循环依赖UserManager <-> SongBlockMessageManager");
    }
    if (!dag.addDependency(CrashLifecycle.class, UserManager.class)) {
      throw new RuntimeException("检测到循环依赖CrashLifecycle <-> UserManager");
    }
    if (!dag.addDependency(CrashLifecycle.class, PushManager.class)) {
      throw new RuntimeException("检测到循环依赖CrashLifecycle <-> PushManager");
    }
    if (!dag.addDependency(UiInit.class, UserManager.class)) {
      throw new RuntimeException("检测到循环依赖UiInit <-> UserManager");
    }
    if (!dag.addDependency(UiInit.class, PushManager.class)) {
      throw new RuntimeException("检测到循环依赖UiInit <-> PushManager");
    }
    if (!dag.addDependency(UiInit.class, SongBlockMessageManager.class)) {
      throw new RuntimeException("检测到循环依赖UiInit <-> SongBlockMessageManager");
    }
    // ModularLifecycle has ten pairs, the most of any group except L. They cover every class used
    // as a first argument above it, plus MOONetLifecycle, SongBlockMessageManager,
    // AudioMainExtraInfoManager and ActivityMediaPath.
    if (!dag.addDependency(ModularLifecycle.class, MOONetLifecycle.class)) {
      throw new RuntimeException(
        "检测到循环依赖ModularLifecycle <-> MOONetLifecycle");
    }
    if (!dag.addDependency(ModularLifecycle.class, UiInit.class)) {
      throw new RuntimeException("检测到循环依赖ModularLifecycle <-> UiInit");
    }
    if (!dag.addDependency(ModularLifecycle.class, CrashLifecycle.class)) {
      throw new RuntimeException(
        "检测到循环依赖ModularLifecycle <-> CrashLifecycle");
    }
    if (!dag.addDependency(ModularLifecycle.class, UserManager.class)) {
      throw new RuntimeException("检测到循环依赖ModularLifecycle <-> UserManager");
    }
    if (!dag.addDependency(ModularLifecycle.class, IssueTrackingManager.class)) {
      throw new RuntimeException(
        "检测到循环依赖ModularLifecycle <-> IssueTrackingManager");
    }
    if (!dag.addDependency(ModularLifecycle.class, PushManager.class)) {
      throw new RuntimeException("检测到循环依赖ModularLifecycle <-> PushManager");
    }
    if (!dag.addDependency(ModularLifecycle.class, CdnManager.class)) {
      throw new RuntimeException("检测到循环依赖ModularLifecycle <-> CdnManager");
    }
    if (!dag.addDependency(ModularLifecycle.class, SongBlockMessageManager.class)) {
      throw new RuntimeException(
        "检测到循环依赖ModularLifecycle <-> SongBlockMessageManager");
    }
    if (!dag.addDependency(ModularLifecycle.class, AudioMainExtraInfoManager.class)) {
      throw new RuntimeException(
        "检测到循环依赖ModularLifecycle <-> AudioMainExtraInfoManager");
    }
    if (!dag.addDependency(ModularLifecycle.class, ActivityMediaPath.class)) {
      throw new RuntimeException(
        "检测到循环依赖ModularLifecycle <-> ActivityMediaPath");
    }
    if (!dag.addDependency(NetLifecycle.class, MOONetLifecycle.class)) {
      throw new RuntimeException("检测到循环依赖NetLifecycle <-> MOONetLifecycle");
    }
    if (!dag.addDependency(NetLifecycle.class, UserManager.class)) {
      throw new RuntimeException("检测到循环依赖NetLifecycle <-> UserManager");
    }
    if (!dag.addDependency(NetLifecycle.class, PushManager.class)) {
      throw new RuntimeException("检测到循环依赖NetLifecycle <-> PushManager");
    }
    if (!dag.addDependency(NetLifecycle.class, SongBlockMessageManager.class)) {
      throw new RuntimeException(
        "检测到循环依赖NetLifecycle <-> SongBlockMessageManager");
    }
    if (!dag.addDependency(ApnManager.class, MOONetLifecycle.class)) {
      throw new RuntimeException("检测到循环依赖ApnManager <-> MOONetLifecycle");
    }
    // ApnManager names NetLifecycle, whose four pairs are added just above. Moving these groups
    // changes which pairs the graph already holds when each check runs.
    if (!dag.addDependency(ApnManager.class, NetLifecycle.class)) {
      throw new RuntimeException("检测到循环依赖ApnManager <-> NetLifecycle");
    }
    if (!dag.addDependency(ApnManager.class, PushManager.class)) {
      throw new RuntimeException("检测到循环依赖ApnManager <-> PushManager");
    }
    if (!dag.addDependency(ApnManager.class, CdnManager.class)) {
      throw new RuntimeException("检测到循环依赖ApnManager <-> CdnManager");
    }
    if (!dag.addDependency(ApnManager.class, SongBlockMessageManager.class)) {
      throw new RuntimeException(
        "检测到循环依赖ApnManager <-> SongBlockMessageManager");
    }
    if (!dag.addDependency(GsonInit.class, NetLifecycle.class)) {
      throw new RuntimeException("检测到循环依赖GsonInit <-> NetLifecycle");
    }
    if (!dag.addDependency(GsonInit.class, UserManager.class)) {
      throw new RuntimeException("检测到循环依赖GsonInit <-> UserManager");
    }
    if (!dag.addDependency(GsonInit.class, PushManager.class)) {
      throw new RuntimeException("检测到循环依赖GsonInit <-> PushManager");
    }
    if (!dag.addDependency(GsonInit.class, CdnManager.class)) {
      throw new RuntimeException("检测到循环依赖GsonInit <-> CdnManager");
    }
    // L is the first argument of fourteen pairs and never a second one. DisplayEnvLifecycle and
    // PortalLauncher appear in this method only as targets in this group.
    if (!dag.addDependency(L.class, ModularLifecycle.class)) {
      throw new RuntimeException("检测到循环依赖L <-> ModularLifecycle");
    }
    if (!dag.addDependency(L.class, NetLifecycle.class)) {
      throw new RuntimeException("检测到循环依赖L <-> NetLifecycle");
    }
    if (!dag.addDependency(L.class, GsonInit.class)) {
      throw new RuntimeException("检测到循环依赖L <-> GsonInit");
    }
    if (!dag.addDependency(L.class, DisplayEnvLifecycle.class)) {
      throw new RuntimeException("检测到循环依赖L <-> DisplayEnvLifecycle");
    }
    if (!dag.addDependency(L.class, UiInit.class)) {
      throw new RuntimeException("检测到循环依赖L <-> UiInit");
    }
    if (!dag.addDependency(L.class, CrashLifecycle.class)) {
      throw new RuntimeException("检测到循环依赖L <-> CrashLifecycle");
    }
    if (!dag.addDependency(L.class, UserManager.class)) {
      throw new RuntimeException("检测到循环依赖L <-> UserManager");
    }
    if (!dag.addDependency(L.class, IssueTrackingManager.class)) {
      throw new RuntimeException("检测到循环依赖L <-> IssueTrackingManager");
    }
    if (!dag.addDependency(L.class, PushManager.class)) {
      throw new RuntimeException("检测到循环依赖L <-> PushManager");
    }
    if (!dag.addDependency(L.class, CdnManager.class)) {
      throw new RuntimeException("检测到循环依赖L <-> CdnManager");
    }
    if (!dag.addDependency(L.class, SongBlockMessageManager.class)) {
      throw new RuntimeException("检测到循环依赖L <-> SongBlockMessageManager");
    }
    if (!dag.addDependency(L.class, PortalLauncher.class)) {
      throw new RuntimeException("检测到循环依赖L <-> PortalLauncher");
    }
    if (!dag.addDependency(L.class, AudioMainExtraInfoManager.class)) {
      throw new RuntimeException("检测到循环依赖L <-> AudioMainExtraInfoManager");
    }
    if (!dag.addDependency(L.class, ActivityMediaPath.class)) {
      throw new RuntimeException("检测到循环依赖L <-> ActivityMediaPath");
    }
    // By here the graph holds 53 pairs touching all 17 classes returned by allLifecycleAware.
    return dag;
  }

  /**
   * Maps each injection-point type to the ordered list of classes that getInjector instantiates
   * for it. The map itself is a public mutable HashMap, while each value list is wrapped
   * unmodifiable. A whole entry can therefore be replaced with put, but a list cannot be edited in
   * place.
   */
  public static final HashMap<Class<? extends IInject>, List<Class<? extends IInject>>> injectors = new HashMap<>();

  static {
    // Five implementations, three of them distinct classes all named StatCommonValueInjector and
    // told apart by package. The two fully qualified names pick the ones the import does not
    // cover.
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    array0.add(UUIDValueInjector.class);
    array0.add(StatCommonValueInjector.class);
    array0.add(com.tencent.blackkey.backend.injects.StatCommonValueInjector.class);
    array0.add(com.tencent.blackkey.backend.adapter.tracker.StatCommonValueInjector.class);
    array0.add(OaidCommonValueInjector.class);
    injectors.put(CommonValueInject.class, Collections.unmodifiableList(array0));
  }

  static {
    // Each static block declares its own local array0, so the repeated name never clashes. The
    // blocks run top to bottom during class initialization, and a key repeated in a later block
    // would replace the earlier entry.
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    array0.add(BKPluginInjector.class);
    array0.add(PluginInjector.class);
    injectors.put(IPluginInject.class, Collections.unmodifiableList(array0));
  }

  static {
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    array0.add(BKIntentHandler.class);
    array0.add(JsIntentHandler.class);
    injectors.put(IIntentHandlerInject.class, Collections.unmodifiableList(array0));
  }

  static {
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    array0.add(AudioNotificationInject.class);
    // A single-element list still goes through the map, so getInjector returns a one-item list
    // here, not a bare instance.
    injectors.put(MediaServiceInitiator.class, Collections.unmodifiableList(array0));
  }

  static {
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    array0.add(UseCaseInject.class);
    array0.add(UserUseCaseInject.class);
    injectors.put(UseCaseHandlerInject.class, Collections.unmodifiableList(array0));
  }

  static {
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    array0.add(PlayMediaRepoInject.class);
    injectors.put(ManagerMappingInitializer.class, Collections.unmodifiableList(array0));
  }

  static {
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    array0.add(PlatformCycloneInitiator.class);
    injectors.put(CycloneBootstrap.class, Collections.unmodifiableList(array0));
  }

  static {
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    array0.add(CycloneWnsPushInitiator.class);
    injectors.put(CycloneInitiator.class, Collections.unmodifiableList(array0));
  }

  static {
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    array0.add(LocalSongInject.class);
    // The key is the LocalSongInject in the songinfo package, written in full; the value is the
    // imported LocalSongInject from the local package.
    injectors.put(com.tencent.blackkey.backend.frameworks.songinfo.LocalSongInject.class, Collections.unmodifiableList(array0));
  }

  static {
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    array0.add(LogAdapterInject.class);
    injectors.put(ILogAdapterInject.class, Collections.unmodifiableList(array0));
  }

  static {
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    array0.add(LoginPortalBuilder.class);
    injectors.put(IPortalBuilderInject.class, Collections.unmodifiableList(array0));
  }

  static {
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    // getInjector keeps this order, returning the NetworkExceptionPresenter instance before the
    // UseCaseExceptionPresenter instance.
    array0.add(NetworkExceptionPresenter.class);
    array0.add(UseCaseExceptionPresenter.class);
    injectors.put(ExceptionPresenter.class, Collections.unmodifiableList(array0));
  }

  static {
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    // Same ordering rule: NoNetworkExceptionReader comes first in the list that getInjector builds
    // for IExceptionReader.
    array0.add(NoNetworkExceptionReader.class);
    array0.add(NetworkExceptionReader.class);
    injectors.put(IExceptionReader.class, Collections.unmodifiableList(array0));
  }

  static {
    List<Class<? extends IInject>> array0 = new ArrayList<>();
    array0.add(PlatformTrackerConfig.class);
    injectors.put(ITrackerConfig.class, Collections.unmodifiableList(array0));
  }

  @Keep
  @Override
  @NonNull
  @SuppressWarnings("unchecked")
  public <T extends IInject> List<T> getInjector(Class<T> injector) {
    // A new list on every call, so the caller owns it and each call yields fresh instances;
    // nothing is cached between calls.
    List<T> list = new ArrayList<>();
    // A type with no entry, including null, gives an empty list rather than null, which keeps the
    // @NonNull promise.
    if (!injectors.containsKey(injector)) {
      return list;
    }
    List<Class<? extends IInject>> classes = injectors.get(injector);
    for (Class<? extends IInject> injectorClass : classes) {
      try {
        // newInstance needs an accessible no-argument constructor on each registered class. The
        // cast to T is unchecked because of erasure, so a class that is not a T only fails where
        // the caller uses the element. Example: getInjector(IExceptionReader.class) yields a
        // NoNetworkExceptionReader and then a NetworkExceptionReader.
        list.add((T) injectorClass.newInstance());
      } catch (Throwable e) {
        throw new RuntimeException(e);
      }
    }
    return list;
  }
}
