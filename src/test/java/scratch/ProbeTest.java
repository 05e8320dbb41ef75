package scratch;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
    @Test
    public void probe() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        NetworkStatsManager m = (NetworkStatsManager) c.getSystemService(Context.NETWORK_STATS_SERVICE);
        System.out.println("PROBE manager=" + m);
        try {
            NetworkStats s = m.querySummary(1, "", 0, System.currentTimeMillis());
            System.out.println("PROBE stats=" + s + " next=" + s.hasNextBucket());
        } catch (Throwable t) {
            System.out.println("PROBE threw " + t);
            t.printStackTrace(System.out);
        }
        for (java.lang.reflect.Constructor<?> k : NetworkStats.class.getDeclaredConstructors()) System.out.println("PROBE ctor " + k);
    }
}
