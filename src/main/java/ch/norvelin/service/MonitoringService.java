/*
 * Writes a small INI-style status file under the folder injected as norvelin_temp so that the
 * service can be monitored. prepareMonitoringFile first recreates the file through resetFile, then
 * overwrites it with text from getFileContent. That text combines the JVM process id from
 * getProcessId with the current time and a later time, each rendered both as a day count by
 * getEpochDate and as a readable date. I/O failures are only logged, never rethrown.
 */
package ch.norvelin.service;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.DirectoryNotEmptyException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * DCM Monitoring - writes a deadline file with the process id and the
 * execution times of the service, so that it can be monitored.
 */
@Service
@EnableScheduling
public class MonitoringService {

    private static final Logger log = LoggerFactory.getLogger(MonitoringService.class);

    private static final String MONITORING_FILE = "\\lex\\deadline\\dcm_service.deadline";

    private static final long INTERVAL = 10;

    /**
     * Prefix of the monitoring file path, injected from the norvelin_temp property; the relative
     * part is appended with backslash separators.
     */
    @Value("${norvelin_temp}")
    private String norvelinFolder;

    /**
     * Create the file that is used to monitor that the service
     * is responsive.
     */
    @Scheduled(fixedRate = INTERVAL, timeUnit = TimeUnit.SECONDS)
    public void prepareMonitoringFile() {
        String fileName = this.norvelinFolder + MONITORING_FILE;

        // if the file exists, delete it and create it again
        this.resetFile(fileName);

        // The stream truncates whatever resetFile left, and still creates the file if resetFile
        // failed, provided the parent directory exists; getBytes uses the platform default
        // charset.
        try (FileOutputStream fileOutputStream = new FileOutputStream(fileName)) {
            fileOutputStream.write(this.getFileContent().getBytes());
        } catch (IOException e) {
            // Write failures such as a missing parent directory are logged only at debug level,
            // and the method returns normally.
            log.debug(e.getMessage());
        }
    }

    /**
     * Delete an existing file and create it again
     *
     * @param fileName the name of the file
     */
    private void resetFile(String fileName) {
        try {
            // Deleting before creating replaces a leftover file with an empty one.
            Files.deleteIfExists(Paths.get(fileName));
            Files.createFile(Paths.get(fileName));
        } catch (NoSuchFileException e) {
            // Raised when a parent directory is missing; it is logged and swallowed, and the
            // caller still tries to write.
            log.info("No such file/directory exists");
        } catch (DirectoryNotEmptyException e) {
            // Raised when the path names a non-empty directory, which deleteIfExists refuses to
            // remove.
            log.info("Directory is not empty.");
        } catch (IOException e) {
            log.info("Invalid permissions.");
        }
    }

    /**
     * The content of the file
     *
     * @return string content
     */
    private String getFileContent() {
        ZonedDateTime dateTime = ZonedDateTime.now();
        ZonedDateTime finish = dateTime.plusMinutes(5);

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");

        StringBuilder sb = new StringBuilder();
        sb.append("[user]").append(System.lineSeparator());
        sb.append("pid=").append(this.getProcessId()).append(System.lineSeparator());
        sb.append("service=dcm_s001").append(System.lineSeparator());
        sb.append("state=wait").append(System.lineSeparator());
        sb.append("[deadline]").append(System.lineSeparator());
        sb.append("finish=").append(getEpochDate(finish)).append(System.lineSeparator());
        sb.append("current=").append(getEpochDate(dateTime)).append(System.lineSeparator());
        sb.append("currentStr=").append(dateTime.format(formatter)).append(System.lineSeparator());
        sb.append("finishStr=").append(finish.format(formatter));

        return sb.toString();
    }

    /**
     * The PID (Process ID) of the current service execution
     *
     * @return the PID of the execution
     */
    private String getProcessId() {
        String jvmName = ManagementFactory.getRuntimeMXBean().getName();
        // The runtime name commonly has the form pid@host; for example, "1234@host" gives index 4
        // and the result "1234".
        int index = jvmName.indexOf('@');

        // With no '@', or with '@' as the first character, there is no number to read, so an empty
        // string is returned.
        if (index < 1) {
            return "";
        }

        try {
            // Parsing and re-printing returns only a decimal number; any other prefix falls
            // through to the empty string below.
            return Long.toString(Long.parseLong(jvmName.substring(0, index)));
        } catch (NumberFormatException e) {
            log.debug(e.getMessage());
        }

        return "";
    }

    /**
     * Get the number of days since the Google Sheets epoch, in scientific notation.
     * @param date the date to convert
     * @return string representation of the epoch date
     */
    public static String getEpochDate(ZonedDateTime date) {
        // The constant is negative, so subtracting it adds 2209161600 seconds.
        long SHEETS_EPOCH_DIFFERENCE = -2209161600L;

        // Holds whole seconds since the Unix epoch, as returned by toEpochSecond.
        long secondsSinceUnixEpoch = date.toEpochSecond();
        long secondsSinceSheetsEpoch = secondsSinceUnixEpoch - SHEETS_EPOCH_DIFFERENCE;

        // Dividing by 86400 seconds per day gives fractional days in exponent form with 15
        // decimals in the default locale; at the Unix epoch this is 2209161600 / 86400 = 25569,
        // printed as "2.556900000000000e+04".
        return String.format("%1.15e", (double)secondsSinceSheetsEpoch / TimeUnit.DAYS.toSeconds(1));
    }
}
