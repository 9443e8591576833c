package app.task;

/*
 * 任务基类
 * */
public abstract class BaseTask implements Runnable {
}
