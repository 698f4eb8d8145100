package com.garbevan.finddiftoys;

import android.app.Application;
import android.graphics.drawable.Drawable;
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
        if (view == null)
            return;
        Drawable background = view.getBackground();
        if (background != null)
            background.setCallback(null);
        view.setBackground(null);
    }
}
