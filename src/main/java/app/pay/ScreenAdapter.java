/*
 * Rescales each activity's display metrics so that the screen's pixel width maps onto a fixed
 * design width. init stores the application's DisplayMetrics and the design width in static fields
 * and registers activity lifecycle callbacks. On its first call it also records the system density
 * and scaledDensity. Whenever an activity is created, applyScreenDensity overwrites the density,
 * scaledDensity and densityDpi of that activity's metrics. init must run before activities are
 * created, because displayMetrics stays null until then.
 */
package app.pay;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

public class ScreenAdapter {
  
  public static DisplayMetrics displayMetrics = null;                //屏幕宽高信息
  
  public static float designWidth = 0;
  
  public static float initialDensity = 0;        //系统初始的density
  
  public static float initialScaledDensity = 0;    //初始的scaledDensity，字体切换后重新记录
  
  public static void handleActivityCreated(Activity activity) {
    adaptActivity(activity);
  }
  
  public static void registerActivityCallbacks(Application application) {
    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ScreenAdapter.handleActivityCreated(activity);
      }
      
      @Override
      public void onActivityStarted(Activity activity) {
      }
      
      @Override
      public void onActivityResumed(Activity activity) {
      }
      
      @Override
      public void onActivityPaused(Activity activity) {
      }
      
      @Override
      public void onActivityStopped(Activity activity) {
      }
      
      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }
      
      @Override
      public void onActivityDestroyed(Activity activity) {
      }
    });
  }
  
  /**
   * 根据密度计算所需进行的适配
   */
  public static void applyScreenDensity(Activity activity) {
    float density = 0.0F;
    try {
      // This is float division, so 1080 px over a design width of 360 gives a density of 3.0. A
      // designWidth of 0 gives Infinity rather than an exception.
      density = displayMetrics.widthPixels / designWidth;
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    // This keeps the user's font scale. With a system density of 2.75 and a scaledDensity of 3.3,
    // the ratio is 1.2, so a new density of 3.0 gives a scaledDensity of 3.6.
    float scaledDensity = density * (initialScaledDensity / initialDensity);
    DisplayMetrics activityMetrics = activity.getResources().getDisplayMetrics();
    activityMetrics.density = density;
    activityMetrics.scaledDensity = scaledDensity;
    // DENSITY_DEFAULT is 160, so a density of 3.0 gives 480 dpi, and the int cast drops any
    // fraction.
    activityMetrics.densityDpi = (int) (DisplayMetrics.DENSITY_DEFAULT * density);
  }
  
  public static void adaptActivity(Activity activity) {
    applyScreenDensity(activity);
  }
  
  public static void init(@NonNull Application application, float designWidth) {
    ScreenAdapter.displayMetrics = application.getResources().getDisplayMetrics();
    ScreenAdapter.designWidth = designWidth;
    //初始化屏幕适配辅助工具
    registerActivityCallbacks(application);
    //加载初始的密度
    if (initialDensity == 0) {
      // Densities are recorded only while initialDensity is still 0, so a later init call keeps
      // the first values.
      initialDensity = displayMetrics.density;
      initialScaledDensity = displayMetrics.scaledDensity;
      //监听字体切换后重新记录scaledDensity
      application.registerComponentCallbacks(new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
          // After a configuration change such as a new font size, only the scaled density is
          // re-read, from the application's current metrics. initialDensity stays as it was first
          // recorded.
          if (newConfig != null && newConfig.fontScale > 0) {
            initialScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
          }
        }
        
        @Override
        public void onLowMemory() {
        
        }
      });
    }
  }
}
