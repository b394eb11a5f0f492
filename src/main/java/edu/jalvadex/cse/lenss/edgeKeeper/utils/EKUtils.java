/*
 * Static helper that sets up log4j output for the whole process.
 */
package edu.jalvadex.cse.lenss.edgeKeeper.utils;

import java.io.IOException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class EKUtils {

	/**
	 * Sets the root logger to the given level, writing to the console and to the given file.
	 */
	public static void initLogger(String file, Level level) throws IOException {
		PatternLayout layout = new PatternLayout("%d{ISO8601} %-5p [%t] %c{1} - %m%n");
		Logger rootLogger = Logger.getRootLogger();
		rootLogger.setLevel(level);
		// Appenders are added, not replaced, so calling this twice writes every line twice to each
		// target. FileAppender appends to an existing file.
		rootLogger.addAppender(new ConsoleAppender(layout));
		rootLogger.addAppender(new FileAppender(layout, file));
	}
}
