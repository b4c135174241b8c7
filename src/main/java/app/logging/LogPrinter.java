package app.logging;

/**
 * 日志的输出类需要实现的接口
 */
public interface LogPrinter {

    /**
     * 日志输出方法，日志已经格式化了
     *
     * @param level 日志级别
     * @param tLable 标记
     * @param message 已经格式化的日志输出，直接输出就可以了
     */
    public void print(int level, String tLable, String message);
}
