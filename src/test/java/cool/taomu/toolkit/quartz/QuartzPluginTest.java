/*
 * Tests the Quartz plug-in from discovery to firing. start finds the plug-in with ServiceLoader,
 * builds a Guice injector from its module, hands it a context whose executor runs tasks on the
 * calling thread, starts it, then fetches the Scheduler that the tests inspect. The tests check
 * that calling a method annotated with ScheduledJob registers its job, and they check the
 * registration rules, the invoker job's error path and the module bindings. stop waits for running
 * jobs to end, so no job outlives its test.
 */
package cool.taomu.toolkit.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;

import cool.taomu.toolkit.TaomuConfigure;
import cool.taomu.toolkit.TaomuContext;
import cool.taomu.toolkit.platform.inter.IPlatform;

import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.GroupMatcher;

public class QuartzPluginTest {

    public static class Counter {
        /**
         * Static, so all Counter instances share one count; start replaces it before each test.
         */
        static CountDownLatch calls;

        @ScheduledJob(cron = "0/1 * * * * ?")
        public String run() {
            calls.countDown();
            return "ran";
        }

        @ScheduledJob(cron = "not a cron")
        public void broken() {
        }

        public void plain() {
        }
    }

    private IPlatform plugin;
    private Injector injector;
    private Scheduler scheduler;

    @Before
    public void start() throws Exception {
        Counter.calls = new CountDownLatch(2);
        // Takes the first IPlatform found; platformFindsAndStartsPlugin checks that it is the
        // Quartz plug-in.
        plugin = ServiceLoader.load(IPlatform.class).iterator().next();
        injector = Guice.createInjector(plugin.module(new TaomuConfigure()));
        ((QuartzPlugin) plugin).setContext(new TaomuContext(injector, Runnable::run));
        plugin.start();
        scheduler = injector.getInstance(Scheduler.class);
    }

    @After
    public void stop() throws Exception {
        scheduler.shutdown(true);
    }

    private Set<JobKey> jobs() throws Exception {
        return scheduler.getJobKeys(GroupMatcher.anyJobGroup());
    }

    @Test
    public void platformFindsAndStartsPlugin() throws Exception {
        assertTrue(plugin instanceof QuartzPlugin);
        assertTrue(scheduler.isStarted());
    }

    @Test
    public void firstCallRegistersJobThatSchedulerRuns() throws Exception {
        Counter counter = injector.getInstance(Counter.class);
        assertEquals("ran", counter.run());
        // Set equality means exactly one job exists, keyed by the instance's runtime class name
        // plus ".run".
        assertEquals(Set.of(JobKey.jobKey(counter.getClass().getName() + ".run")), jobs());
        // The latch starts at 2 and the direct call above leaves 1, so this passes only once the
        // scheduler has run the method itself within 5 seconds, given a cron that fires every
        // second.
        assertTrue(Counter.calls.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void registrationRules() throws Exception {
        Counter counter = injector.getInstance(Counter.class);
        counter.plain();
        // A method without the annotation registers nothing.
        assertTrue(jobs().isEmpty());
        try {
            counter.broken();
            fail();
        } catch (RuntimeException expected) {
            // An invalid cron expression throws and leaves no job behind.
            assertTrue(jobs().isEmpty());
        }
        counter.run();
        counter.run();
        JobKey key = jobs().iterator().next();
        // Calling run twice keeps one job with one trigger.
        assertEquals(1, jobs().size());
        assertEquals(1, scheduler.getTriggersOfJob(key).size());
    }

    @Test
    public void invokerJobFailsOnMissingMethod() {
        JobDataMap data = new JobDataMap(Map.of(QuartzInvokerJob.TARGET_OBJECT, new Object(), QuartzInvokerJob.METHOD_NAME, "missing"));
        // Every method called on this proxy returns the same data map.
        JobExecutionContext context = (JobExecutionContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { JobExecutionContext.class }, (proxy, method, args) -> data);
        try {
            new QuartzInvokerJob().execute(context);
            fail();
        } catch (RuntimeException e) {
            assertEquals("执行定时任务失败", e.getMessage());
        }
    }

    @Test
    public void moduleBindsScheduledJobClasses() {
        assertTrue(injector.getBindings().containsKey(Key.get(Counter.class)));
    }
}
