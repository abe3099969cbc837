// Stand-in for Flutter's FlutterActivity (no registry serves it): it draws nothing.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class FlutterHostActivity extends Activity {
    private EngineHandle engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new EngineHandle();
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(EngineHandle flutterEngine) {
    }

    public EngineHandle getEngine() {
        return engine;
    }
}
