// Stand-in for the platform that discovers and starts plug-ins; it is not in this repo, so this example plays its part.
package cool.taomu.toolkit.example;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;

import cool.taomu.toolkit.TaomuConfigure;
import cool.taomu.toolkit.TaomuContext;
import cool.taomu.toolkit.platform.inter.AbsPlatform;
import cool.taomu.toolkit.platform.inter.IPlatform;
import cool.taomu.toolkit.quartz.ScheduledJob;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.quartz.Scheduler;

public class QuartzExample {

    public static class Ticker {
        private final AtomicInteger count = new AtomicInteger();

        @ScheduledJob(cron = "0/1 * * * * ?")
        public void tick() {
            System.out.println("tick " + count.incrementAndGet() + " on " + Thread.currentThread().getName());
        }
    }

    public static void main(String[] args) throws Exception {
        List<IPlatform> plugins = new ArrayList<>();
        List<Module> modules = new ArrayList<>();
        for (IPlatform plugin : ServiceLoader.load(IPlatform.class)) {
            System.out.println(plugin.note());
            plugin.init();
            plugins.add(plugin);
            modules.add(plugin.module(new TaomuConfigure()));
        }
        Injector injector = Guice.createInjector(modules);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        for (IPlatform plugin : plugins) {
            ((AbsPlatform) plugin).setContext(new TaomuContext(injector, executor));
            plugin.start();
        }
        injector.getInstance(Ticker.class).tick();
        Thread.sleep(3500);
        injector.getInstance(Scheduler.class).shutdown(true);
        executor.shutdown();
    }
}
