// Stand-in for the platform's context: the platform that loads this plug-in is not in this repo.
package cool.taomu.toolkit;

import com.google.inject.Injector;

import java.util.concurrent.Executor;

public class TaomuContext {
    private final Injector injector;
    private final Executor executor;

    public TaomuContext(Injector injector, Executor executor) {
        this.injector = injector;
        this.executor = executor;
    }

    public <T> T getInstance(Class<T> type) {
        return injector.getInstance(type);
    }

    public Executor executor() {
        return executor;
    }
}
