/*
 * Runs as the Quartz job for every method the interceptor registers. It reads the target object
 * and method name from the merged job data map, looks up a method of that name on the target's
 * runtime class and calls it by reflection. Checked and runtime exceptions are wrapped in a
 * RuntimeException, while errors are rethrown unchanged.
 */
package cool.taomu.toolkit.quartz;

import java.lang.reflect.Method;

import org.eclipse.xtext.xbase.lib.Exceptions;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuartzInvokerJob implements Job {
    private static final Logger LOG= LoggerFactory.getLogger(QuartzMethodInterceptor.class);

    /**
     * The interceptor writes the target object and method name under these two keys, and execute
     * reads them back, so the two classes must agree on them.
     */
    public static final String TARGET_OBJECT = "targetObject";
    public static final String METHOD_NAME = "methodName";

    @Override
    public void execute(final JobExecutionContext context) {
        Thread currentThread = Thread.currentThread();
        LOG.debug("线程名："+currentThread.getName()+"，是否为守护线程："+currentThread.isDaemon());
        final JobDataMap dataMap = context.getMergedJobDataMap();
        final Object target = dataMap.get(QuartzInvokerJob.TARGET_OBJECT);
        final String methodName = dataMap.getString(QuartzInvokerJob.METHOD_NAME);
        LOG.info("target:{},method name:{}", target, methodName);
        try {
            // getMethod finds only public methods without parameters, so an annotated method that
            // takes arguments fails here with NoSuchMethodException, which is wrapped below.
            final Method method = target.getClass().getMethod(methodName);
            method.invoke(target);
        } catch (final Throwable t) {
            if (t instanceof Exception) {
                throw new RuntimeException("执行定时任务失败", t);
            }
            throw Exceptions.sneakyThrow(t);
        }
    }

}
