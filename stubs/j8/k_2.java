/*
 * Stand-in for Flutter's FlutterActivity (the Flutter engine is not here): onCreate makes the
 * engine, hands it to g for configuration and shows a plain content view where Flutter's UI would
 * be.
 */
package j8;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.a_2;

public class k_2 extends Activity {
    private a_2 flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new a_2(this);
        g(flutterEngine);
        setContentView(new FrameLayout(this));
    }

    /** Configures the engine; subclasses register their channels and views here. */
    public void g(a_2 flutterEngine) {}

    public final a_2 getFlutterEngine() {
        return flutterEngine;
    }
}
