/*
 * Sets up the process at start: initialises the VK SDK and loads the shared sound pool once, and
 * offers a helper that drops a view's background.
 */
package com.garbevan.finddiftoys;

import android.app.Application;
import android.view.View;

import com.vk.sdk.VKSdk;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        VKSdk.initialize(this);
        CustomSoundPool.load(this);
    }

    public void unloadBackground(View view) { //освобождаем фон экрана
        if (view != null)
            view.setBackground(null); //View сам отвязывает старый фон
    }
}
