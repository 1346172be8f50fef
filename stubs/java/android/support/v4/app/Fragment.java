// Stand-in for the Android support library's Fragment: not the real library; it is the platform's android.app.Fragment (hosts add it through getFragmentManager()).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
