/*
 * Stand-in for Flutter's FlutterFragmentActivity (the Flutter engine is not here): onCreate makes
 * the engine, hands it to configureFlutterEngine and shows a plain content view where Flutter's UI
 * would be.
 */
package io.flutter.embedding.android;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        setContentView(new FrameLayout(this));
    }

    /** Configures the engine; subclasses register their channels and views here. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {}

    public final FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
