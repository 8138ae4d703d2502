/*
 * Wires Quartz into Guice. It binds the default Quartz scheduler, attaches the interceptor to
 * methods annotated with ScheduledJob, and binds each class under cool.taomu.toolkit that declares
 * such methods. Any exception raised while configuring is rethrown unchecked.
 */
package cool.taomu.toolkit.quartz.module;

import com.google.inject.AbstractModule;
import com.google.inject.matcher.Matchers;

import cool.taomu.toolkit.TaomuConfigure;
import cool.taomu.toolkit.quartz.QuartzMethodInterceptor;
import cool.taomu.toolkit.quartz.ScheduledJob;
import cool.taomu.toolkit.utils.ReflectionsScanner;

import java.util.Set;

import org.eclipse.xtext.xbase.lib.Exceptions;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.reflections.scanners.Scanners;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuartzModule extends AbstractModule {
    private final Logger LOG=LoggerFactory.getLogger(QuartzModule.class);

    public QuartzModule(TaomuConfigure taomuConfigure) {

    }

    @Override
    public void configure() {
        try {
            // The scheduler instance from the default factory is bound, so the interceptor and the
            // plugin share one scheduler.
            bind(Scheduler.class).toInstance(StdSchedulerFactory.getDefaultScheduler());

            //对@ScheduledJob注解的方法进行拦截
            final QuartzMethodInterceptor qmi = new QuartzMethodInterceptor();
            // The interceptor is created by hand, so requestInjection is needed to fill its
            // Scheduler field when the injector is built.
            requestInjection(qmi);
            bindInterceptor(Matchers.any(), Matchers.annotatedWith(ScheduledJob.class), qmi);

            //动态获取指定包下所有带有@ScheduledJob注解方法的类
            Set<Class<?>> jobClasses = ReflectionsScanner.scanType(ScheduledJob.class, "cool.taomu.toolkit", Scanners.MethodsAnnotated);
            jobClasses.forEach(type->{
                LOG.debug(type.getName());
                // Each scanned class is bound explicitly so that Guice builds its instances, which
                // is what places the interceptor around their annotated methods.
                bind(type);
            });
        } catch (Throwable _e) {
            throw Exceptions.sneakyThrow(_e);
        }
    }
}
