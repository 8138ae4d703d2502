/*
 * Schedules methods marked with ScheduledJob lazily. When such a method is called through the
 * Guice interceptor, its target object and name are registered as a Quartz job with a cron
 * trigger, and the call then proceeds as usual. The module injects the scheduler. Each method is
 * registered only once, because the job key is checked before scheduling.
 */
package cool.taomu.toolkit.quartz;

import com.google.inject.Inject;

import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuartzMethodInterceptor implements MethodInterceptor {
    private static final Logger LOG= LoggerFactory.getLogger(QuartzMethodInterceptor.class);
    @Inject
    private Scheduler scheduler;

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        final Object target = invocation.getThis();
        final Method method = invocation.getMethod();

        boolean annotationPresent = method.isAnnotationPresent(ScheduledJob.class);
        if (annotationPresent) {
            final ScheduledJob scheduledJob = method.getAnnotation(ScheduledJob.class);
            String cron = scheduledJob.cron();
            LOG.debug("cron:{}",cron);
            // Registration happens on every call of the annotated method, not at startup, so a
            // method that is never called is never scheduled.
            registerQuartzJob(target, method.getName(), cron);
        }
        //继续执行原方法
        return invocation.proceed();
    }

    /**
     * 注册定时任务
     *
     * @param target
     * @param methodName
     * @param cron       Quartz Cron表达式
     * @throws SchedulerException
     */
    private synchronized void registerQuartzJob(final Object target, final String methodName, final String cron) throws SchedulerException {
        // The key is the runtime class name plus the method name: class "a.B" and method "run"
        // give "a.B.run". The key does not include the instance, so there is one job per class and
        // method no matter how many instances exist.
        final String jobKey = target.getClass().getName() + "." + methodName;
        // The method is synchronized, so this check and scheduleJob run as one step. Two
        // concurrent first calls therefore cannot both schedule the same key, which would make
        // scheduleJob fail for an existing job.
        if (!scheduler.checkExists(JobKey.jobKey(jobKey))) {
            LOG.info("注册 QuartzJob : {}", jobKey);
            //构建 job 作业任务
            final JobBuilder jobBuilder = JobBuilder.newJob(QuartzInvokerJob.class).withIdentity(jobKey);
            final JobDataMap jobDataMap = new JobDataMap();
            final JobDetail jobDetail = jobBuilder.usingJobData(jobDataMap).build();

            // The target instance itself is stored, so the job later calls the method on the same
            // object whose call triggered the registration.
            jobDetail.getJobDataMap().put(QuartzInvokerJob.TARGET_OBJECT, target);
            jobDetail.getJobDataMap().put(QuartzInvokerJob.METHOD_NAME, methodName);

            //定时任务触发器
            final Trigger trigger = TriggerBuilder.newTrigger()
                    .withSchedule(CronScheduleBuilder.cronSchedule(cron))
                    .build();
            //绑定作业与任务触发器
            scheduler.scheduleJob(jobDetail, trigger);
        }
    }
}
