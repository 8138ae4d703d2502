/*
 * Plugs Quartz into the platform. It is found as an IPlatform service through AutoService and
 * supplies QuartzModule for the injector. On start it gets the bound Scheduler from the platform
 * context and starts it on the context's executor.
 */
package cool.taomu.toolkit.quartz;

import com.google.auto.service.AutoService;
import com.google.inject.Module;

import cool.taomu.toolkit.TaomuConfigure;
import cool.taomu.toolkit.platform.inter.AbsPlatform;
import cool.taomu.toolkit.platform.inter.IPlatform;
import cool.taomu.toolkit.quartz.module.QuartzModule;

import org.eclipse.xtext.xbase.lib.Exceptions;
import org.quartz.Scheduler;

@AutoService(IPlatform.class)
public class QuartzPlugin extends AbsPlatform {

    @Override
    public String note() {
        return "Quartz插件";
    }

    @Override
    public String packages() { return null;}

    @Override
    public void init() {

    }

    @Override
    public Module module(TaomuConfigure configure){
        return new QuartzModule(configure);
    }

    @Override
    public void start() {
        // Starting runs as a task on the executor, so start() returns without waiting. Checked
        // exceptions from getInstance or scheduler.start are rethrown unchecked inside that task.
        Runnable startScheduler = ()->{
            try {
                Scheduler scheduler = this.context.getInstance(Scheduler.class);
                scheduler.start();
            } catch (Throwable _e) {
                throw Exceptions.sneakyThrow(_e);
            }
        };
        this.context.executor().execute(startScheduler);
    }

}
