/*
 * Shows a bundled license notice HTML file in a WebView, with a back arrow that closes the screen.
 * Before the base class's onCreate runs, fixWebViewProvider uses reflection on WebViewFactory to
 * build and store a WebView provider when none exists yet. initViews finds the views and initData
 * then configures the WebView and loads the asset.
 */
package com.hikvision.keyboards.ui.settings.notice;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.hikvision.keyboards.R;
import com.hikvision.keyboards.ui.base.BaseUsbActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LicenseNoticeActivity extends BaseUsbActivity {

    private ImageView backButton;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that the provider step is finished before anything later
        // in creation touches the WebView.
        fixWebViewProvider();
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns at once if the static sProviderInstance field is already set. Otherwise it picks the
     * provider-class getter by API level (getProviderClass above 22, getFactoryClass at 22,
     * nothing below 22), builds a WebViewDelegate through its declared no-argument constructor,
     * passes it to the provider's constructor and stores the result. Any failure (missing field,
     * method or constructor, or denied access) is caught and ignored, so the method never throws
     * and the activity goes on.
     */
    public static void fixWebViewProvider() {
        int sdkInt = Build.VERSION.SDK_INT;
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Object sProviderInstance = field.get(null);

            if (sProviderInstance != null) {
                return;
            }

            // Android 版本 > 22 (5.1 之后)
            Method getProviderClassMethod;
            if (sdkInt > 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getProviderClass");
                // Android 版本 == 22 (5.1)
            } else if (sdkInt == 22) {
                getProviderClassMethod = factoryClass.getDeclaredMethod("getFactoryClass");
            } else {
                return;
            }
            getProviderClassMethod.setAccessible(true);
            // The argument passed to invoke is ignored here because reflection ignores the target
            // object when calling a static method.
            Class<?> providerClass = (Class<?>) getProviderClassMethod.invoke(factoryClass);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);

            if (providerConstructor != null) {
                providerConstructor.setAccessible(true);
                Constructor<?> declaredConstructor = delegateClass.getDeclaredConstructor();
                declaredConstructor.setAccessible(true);
                // sProviderInstance is static, so Field.set ignores its first argument and the new
                // provider is written to the static field.
                field.set("sProviderInstance", providerConstructor.newInstance(declaredConstructor.newInstance()));
            }
        } catch (Throwable e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_license_notice;
    }

    @Override
    protected void initData() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link loads inside this WebView instead of handing them to
        // another app; the page itself comes from the app's assets folder.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("file:///android_asset/notice/NOTICE.html");
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.title_back);
        webView = findViewById(R.id.webview);
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
