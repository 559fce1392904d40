/*
 * Evaluates Event objects against configured thresholds and asks ActionsService to raise a warning
 * or carry out the configured action when a value crosses one. checkRules is the entry point: it
 * drops null events and events with a non-zero status, then runs nine checks in a fixed order.
 * Each check reads its thresholds and action code from ConfigService on every call. Most checks
 * pair a warning threshold with an alert threshold and test the warning first, so an event
 * triggers at most one outcome per rule. A missing config value skips that rule with a log line,
 * while a non-numeric value throws and ends the remaining checks.
 */
package ch.norvelin.service;

import ch.norvelin.enums.Actions;
import ch.norvelin.enums.RuleKeys;
import ch.norvelin.enums.RuleWarnings;
import ch.norvelin.model.dcm.Event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The service that checks the rules.
 *
 * Check each rule and when needed trigger actions
 */
@Service
public class RulesService {

    private static final Logger log = LoggerFactory.getLogger(RulesService.class);
    /**
     * Shared SLF4J templates for logging a threshold and the event's current value at debug level.
     */
    private static final String THRESHOLD_VALUE = "threshold: {}";
    private static final String CURRENT_VALUE = "current: {}";
    /**
     * Marker for an unmeasured reading; the checks that use it require the reading to be strictly
     * greater, so -1 never triggers an action.
     */
    private static final int NO_VALUE = -1;

    /**
     * Source of every threshold and action code; values come back as strings and are parsed on
     * each call.
     */
    @Autowired
    private ConfigService configService;

    @Autowired
    private ActionsService actionsService;

    /**
     * Check all defined rules
     *
     * @param event the Event object to check
     */
    public void checkRules(Event event) {
        // Events with a non-zero status are skipped entirely, so every check below runs only on
        // status 0.
        if (event == null || event.getStatus() != 0) {
            return;
        }

        // Checks run one after another on the same event, and each may call ActionsService
        // independently, so one event can produce several warnings and actions; a
        // NumberFormatException from one check's config stops the later ones.
        this.checkTypingSpeedRule(event);
        this.checkHoverDataRule(event);
        this.checkSleepingHoursActivity(event);
        this.checkBrowserAgent(event);
        this.checkScreenWidthSize(event);
        this.checkScreenHeightSize(event);
        this.checkAverageTimeBetweenClicks(event);
        this.checkNumberOfClicks(event);
        this.checkNavigationSpeed(event);
    }

    /**
     * Check if the typing speed value is LESS than the defined threshold value
     *
     * @param event the Event object to check
     */
    void checkTypingSpeedRule(Event event) {
        // Both thresholds must be present; these null checks run before parsing, so a missing key
        // returns with a log line instead of throwing.
        if (configService.getRulesConfig(RuleWarnings.TYPING_SPEED_THRESHOLD_WARNING) == null) {
            log.warn("Missing TYPING_SPEED_THRESHOLD_WARNING value");

            return;
        }

        if (configService.getRulesConfig(RuleKeys.TYPING_SPEED_THRESHOLD) == null) {
            log.warn("Missing TYPING_SPEED_THRESHOLD_ALERT value");

            return;
        }

        long typingSpeedThresholdWarning = Long.parseLong(configService.getRulesConfig(RuleWarnings.TYPING_SPEED_THRESHOLD_WARNING));
        long typingSpeedThreshold = Long.parseLong(configService.getRulesConfig(RuleKeys.TYPING_SPEED_THRESHOLD));
        Actions action = this.getAction(RuleKeys.TYPING_SPEED_THRESHOLD_ACTION);

        log.debug(THRESHOLD_VALUE, typingSpeedThreshold);

        if (event.getAggregatedData() != null) {
            log.debug(CURRENT_VALUE, event.getAggregatedData().getTypingSpeed());
        }

        log.debug("TYPING_SPEED_THRESHOLD_ACTION: {}", action);

        // The warning band lies strictly between the alert threshold and the warning threshold;
        // with threshold 100 and warning 150, a speed of 120 warns, 80 triggers the action, and
        // exactly 100 or -1 does nothing.
        boolean isWarning = (
                event.getAggregatedData() != null &&
                event.getAggregatedData().getTypingSpeed() > typingSpeedThreshold &&
                event.getAggregatedData().getTypingSpeed() < typingSpeedThresholdWarning
        );

        boolean isActionable = (
                event.getAggregatedData() != null &&
                event.getAggregatedData().getTypingSpeed() > NO_VALUE &&
                event.getAggregatedData().getTypingSpeed() < typingSpeedThreshold
        );

        // The warning is tested first and does not depend on the configured action, so it fires
        // even when the action is EMPTY.
        if (isWarning) {
            this.actionsService.doWarning(RuleWarnings.TYPING_SPEED_THRESHOLD_WARNING, event);
        } else if (action != Actions.EMPTY && isActionable) {
            this.actionsService.doAction(action, "High typing speed", "Typing speed is less than the defined threshold!!!", event);
        }
    }

    /**
     * Check if there are fewer than 5 hover entries
     *
     * @param event the Event object to check
     */
    void checkHoverDataRule(Event event) {
        // Uses no thresholds; only the action code is read, and the rule is disabled when that
        // code is missing.
        Actions action = this.getAction(RuleKeys.NO_HOVER_DATA_ACTION);

        if (event.getHovers() != null) {
            log.debug(CURRENT_VALUE, event.getHovers());
        }

        log.debug("NO_HOVER_DATA_ACTION: {}", action);

        // The status test always holds when called from checkRules; a null hover list counts as
        // fewer than five, so 4 hovers or none trigger the action, while 5 do not.
        boolean isActionable = (
                event.getStatus() == 0 &&
                (event.getHovers() == null || event.getHovers().size() < 5)
        );

        if (action != Actions.EMPTY && isActionable) {
            this.actionsService.doAction(action, "There is no movement data", "There is no movement data", event);
        }
    }

    /**
     * Check if there was activity / event during the configured sleeping hours
     *
     * Hours are shifted by 12 so that a range over midnight can be compared directly.
     *
     * @param event the Event object to check
     */
    void checkSleepingHoursActivity(Event event) {
        if (configService.getRulesConfig(RuleWarnings.NO_ACTIVITY_HOURS_START_WARNING) == null) {
            log.warn("Missing NO_ACTIVITY_HOURS_START_WARNING value");

            return;
        }

        if (configService.getRulesConfig(RuleWarnings.NO_ACTIVITY_HOURS_END_WARNING) == null) {
            log.warn("Missing NO_ACTIVITY_HOURS_END_WARNING value");

            return;
        }

        if (configService.getRulesConfig(RuleKeys.NO_ACTIVITY_HOURS_START) == null) {
            log.warn("Missing NO_ACTIVITY_HOURS_START_ALERT value");

            return;
        }

        if (configService.getRulesConfig(RuleKeys.NO_ACTIVITY_HOURS_END) == null) {
            log.warn("Missing NO_ACTIVITY_HOURS_END_ALERT value");

            return;
        }

        // Adding 12 and taking modulo 24 maps midnight to 12 and noon to 0, so a night window such
        // as 23 to 5 becomes 11 to 17 and can be tested with plain comparisons.
        int startWarning = (Integer.parseInt(configService.getRulesConfig(RuleWarnings.NO_ACTIVITY_HOURS_START_WARNING)) + 12) % 24;
        int endWarning = (Integer.parseInt(configService.getRulesConfig(RuleWarnings.NO_ACTIVITY_HOURS_END_WARNING)) + 12) % 24;
        int start = (Integer.parseInt(configService.getRulesConfig(RuleKeys.NO_ACTIVITY_HOURS_START)) + 12) % 24;
        int end = (Integer.parseInt(configService.getRulesConfig(RuleKeys.NO_ACTIVITY_HOURS_END)) + 12) % 24;
        Actions action = this.getAction(RuleKeys.NO_ACTIVITY_HOURS_ACTION);

        log.debug("start: {}", start);
        log.debug("end: {}", end);
        log.debug("NO_ACTIVITY_HOURS_ACTION: {}", action);

        // The shifted hours must strictly increase in the order start warning, start, end, end
        // warning; 22, 23, 5, 6 shift to 10, 11, 17, 18 and pass, while any sequence that passes
        // from 11 to 12 o'clock wraps after shifting and is rejected, as are equal bounds.
        if (!(startWarning < start) || !(start < end) || !(end < endWarning)) {
            log.info(
                    "Inconsistent configuration for sleeping hours!\n" +
                            "NO_ACTIVITY_HOURS_START_WARNING should be before NO_ACTIVITY_HOURS_START_ALERT.\n" +
                            "NO_ACTIVITY_HOURS_START_ALERT should be before NO_ACTIVITY_HOURS_END_ALERT.\n" +
                            "NO_ACTIVITY_HOURS_END_ALERT should be before NO_ACTIVITY_HOURS_END_WARNING.\n"
            );

            return;
        }

        // The event hour gets the same shift; with the example above, 22 becomes 10 and gives the
        // start warning, 2 becomes 14 and triggers the action, 6 becomes 18 and gives the end
        // warning, and 12 becomes 0 and matches nothing.
        int hour = (event.getCurrentHour() + 12) % 24;

        // The warning bands are half-open so that the start and end hours themselves fall into the
        // action band, which includes both bounds.
        boolean isStartWarning = (startWarning <= hour && hour < start);
        boolean isEndWarning = (end < hour && hour <= endWarning);
        boolean isActionable = (start <= hour && hour <= end);

        if (isStartWarning) {
            this.actionsService.doWarning(RuleWarnings.NO_ACTIVITY_HOURS_START_WARNING, event);
        } else if (isEndWarning) {
            this.actionsService.doWarning(RuleWarnings.NO_ACTIVITY_HOURS_END_WARNING, event);
        } else if (action != Actions.EMPTY && isActionable) {
            this.actionsService.doAction(action, "Activity in the middle of the night", "Activity in the middle of the night", event);
        }
    }

    /**
     * Check if the user agent (browser) is sent with the request
     *
     * @param event the Event object to check
     */
    void checkBrowserAgent(Event event) {
        Actions action = this.getAction(RuleKeys.NO_USER_AGENT_ACTION);

        log.debug("NO_USER_AGENT_ACTION: {}", action);

        // Applies only when session data exists; without it the rule does nothing, while a null or
        // empty user agent string triggers the action.
        boolean isActionable = (
                event.getSessionData() != null &&
                        (event.getSessionData().getUserAgent() == null || event.getSessionData().getUserAgent().isEmpty())
        );

        if (action != Actions.EMPTY && isActionable) {
            this.actionsService.doAction(action, "No browser data", "There is no browser identification for the user", event);
        }
    }

    /**
     * Screen width less than configured value
     *
     * @param event the Event object to check
     */
    void checkScreenWidthSize(Event event) {
        if (configService.getRulesConfig(RuleWarnings.SCREEN_WIDTH_LESS_THAN_WARNING) == null) {
            log.warn("Missing SCREEN_WIDTH_LESS_THAN_WARNING value");

            return;
        }

        if (configService.getRulesConfig(RuleKeys.SCREEN_WIDTH_LESS_THAN) == null) {
            log.warn("Missing SCREEN_WIDTH_LESS_THAN_ALERT value");

            return;
        }

        int thresholdWarning = Integer.parseInt(configService.getRulesConfig(RuleWarnings.SCREEN_WIDTH_LESS_THAN_WARNING));
        int threshold = Integer.parseInt(configService.getRulesConfig(RuleKeys.SCREEN_WIDTH_LESS_THAN));
        Actions action = this.getAction(RuleKeys.SCREEN_WIDTH_LESS_THAN_ACTION);

        log.debug(THRESHOLD_VALUE, threshold);

        if (event.getSessionData() != null) {
            log.debug(CURRENT_VALUE, event.getSessionData().getScreenWidth());
        }

        log.debug("SCREEN_WIDTH_LESS_THAN_ACTION: {}", action);

        // With threshold 800 and warning 1024, a width of 900 warns, 800 or less triggers the
        // action, and 1024 or more passes; there is no NO_VALUE lower bound here, so any width at
        // or below the threshold counts.
        boolean isWarning = (
                event.getSessionData() != null &&
                event.getSessionData().getScreenWidth() > threshold &&
                event.getSessionData().getScreenWidth() < thresholdWarning
        );

        boolean isActionable = (
                event.getSessionData() != null && event.getSessionData().getScreenWidth() <= threshold
        );

        if (isWarning) {
            this.actionsService.doWarning(RuleWarnings.SCREEN_WIDTH_LESS_THAN_WARNING, event);
        } else if (action != Actions.EMPTY && isActionable) {
            this.actionsService.doAction(action, "Screen width is less than threshold", "Screen width is less than configured threshold", event);
        }
    }

    /**
     * Screen height less than configured value
     *
     * @param event the Event object to check
     */
    void checkScreenHeightSize(Event event) {
        if (configService.getRulesConfig(RuleWarnings.SCREEN_HEIGHT_LESS_THAN_WARNING) == null) {
            log.warn("Missing SCREEN_HEIGHT_LESS_THAN_WARNING value");

            return;
        }

        if (configService.getRulesConfig(RuleKeys.SCREEN_HEIGHT_LESS_THAN) == null) {
            log.warn("Missing SCREEN_HEIGHT_LESS_THAN_ALERT value");

            return;
        }

        int thresholdWarning = Integer.parseInt(configService.getRulesConfig(RuleWarnings.SCREEN_HEIGHT_LESS_THAN_WARNING));
        int threshold = Integer.parseInt(configService.getRulesConfig(RuleKeys.SCREEN_HEIGHT_LESS_THAN));
        Actions action = this.getAction(RuleKeys.SCREEN_HEIGHT_LESS_THAN_ACTION);

        log.debug(THRESHOLD_VALUE, threshold);

        if (event.getSessionData() != null) {
            log.debug(CURRENT_VALUE, event.getSessionData().getScreenHeight());
        }

        log.debug("SCREEN_HEIGHT_LESS_THAN_ACTION: {}", action);

        boolean isWarning = (
                event.getSessionData() != null &&
                        event.getSessionData().getScreenHeight() > threshold &&
                        event.getSessionData().getScreenHeight() < thresholdWarning);

        // The action requires a height strictly below the threshold, so a height exactly equal to
        // it gives neither a warning nor an action.
        boolean isActionable = (
                event.getSessionData() != null &&
                        event.getSessionData().getScreenHeight() < threshold
        );

        if (isWarning) {
            this.actionsService.doWarning(RuleWarnings.SCREEN_HEIGHT_LESS_THAN_WARNING, event);
        } else if (action != Actions.EMPTY && isActionable) {
            this.actionsService.doAction(action, "Screen height is less than threshold", "Screen height is less than configured threshold", event);
        }
    }

    /**
     * Average time between clicks too low
     *
     * @param event the Event object to check
     */
    void checkAverageTimeBetweenClicks(Event event) {
        if (configService.getRulesConfig(RuleWarnings.AVERAGE_TIME_BETWEEN_CLICKS_THRESHOLD_WARNING) == null) {
            log.warn("Missing AVERAGE_TIME_BETWEEN_CLICKS_THRESHOLD_WARNING value");

            return;
        }

        if (configService.getRulesConfig(RuleKeys.AVERAGE_TIME_BETWEEN_CLICKS_THRESHOLD) == null) {
            log.warn("Missing AVERAGE_TIME_BETWEEN_CLICKS_THRESHOLD_ALERT value");

            return;
        }

        int thresholdWarning = Integer.parseInt(configService.getRulesConfig(RuleWarnings.AVERAGE_TIME_BETWEEN_CLICKS_THRESHOLD_WARNING));
        int threshold = Integer.parseInt(configService.getRulesConfig(RuleKeys.AVERAGE_TIME_BETWEEN_CLICKS_THRESHOLD));
        Actions action = this.getAction(RuleKeys.AVERAGE_TIME_BETWEEN_CLICKS_THRESHOLD_ACTION);

        log.debug(THRESHOLD_VALUE, threshold);

        if (event.getAggregatedData() != null) {
            log.debug(CURRENT_VALUE, event.getAggregatedData().getAverageTimeBetweenClicks());
        }

        log.debug("AVERAGE_TIME_BETWEEN_CLICKS_THRESHOLD_ACTION: {}", action);

        // Same banding as typing speed, except that a value equal to the threshold also triggers
        // the action; with threshold 200 and warning 400, 300 warns, 200 acts, and -1 does
        // nothing.
        boolean isWarning = (
                event.getAggregatedData() != null &&
                event.getAggregatedData().getAverageTimeBetweenClicks() > threshold &&
                event.getAggregatedData().getAverageTimeBetweenClicks() < thresholdWarning
        );

        boolean isActionable = (
                event.getAggregatedData() != null &&
                event.getAggregatedData().getAverageTimeBetweenClicks() > NO_VALUE &&
                event.getAggregatedData().getAverageTimeBetweenClicks() <= threshold
        );

        if (isWarning) {
            this.actionsService.doWarning(RuleWarnings.AVERAGE_TIME_BETWEEN_CLICKS_THRESHOLD_WARNING, event);
        } else if (action != Actions.EMPTY && isActionable) {
            this.actionsService.doAction(action, "Average time between clicks is less than threshold", "Average time between clicks is less than configured threshold", event);
        }
    }

    /**
     * Number of clicks over threshold
     *
     * @param event the Event object to check
     */
    void checkNumberOfClicks(Event event) {
        if (configService.getRulesConfig(RuleWarnings.NUMBER_OF_CLICKS_THRESHOLD_WARNING) == null) {
            log.warn("Missing NUMBER_OF_CLICKS_THRESHOLD_WARNING value");

            return;
        }

        if (configService.getRulesConfig(RuleKeys.NUMBER_OF_CLICKS_THRESHOLD) == null) {
            log.warn("Missing NUMBER_OF_CLICKS_THRESHOLD_ALERT value");

            return;
        }

        int thresholdWarning = Integer.parseInt(configService.getRulesConfig(RuleWarnings.NUMBER_OF_CLICKS_THRESHOLD_WARNING));
        int threshold = Integer.parseInt(configService.getRulesConfig(RuleKeys.NUMBER_OF_CLICKS_THRESHOLD));
        Actions action = this.getAction(RuleKeys.NUMBER_OF_CLICKS_THRESHOLD_ACTION);

        log.debug(THRESHOLD_VALUE, threshold);

        if (event.getAggregatedData() != null) {
            log.debug(CURRENT_VALUE, event.getAggregatedData().getNumberOfClicks());
        }

        log.debug("NUMBER_OF_CLICKS_THRESHOLD_ACTION: {}", action);

        // The direction is reversed here: the warning band lies strictly between the warning
        // threshold and the alert threshold, and the action needs a count strictly above the alert
        // threshold; with warning 40 and threshold 50, 45 warns, 51 acts, and 50 does nothing.
        boolean isWarning = (
                event.getAggregatedData() != null &&
                event.getAggregatedData().getNumberOfClicks() < threshold &&
                event.getAggregatedData().getNumberOfClicks() > thresholdWarning
        );

        boolean isActionable = (
                event.getAggregatedData() != null &&
                event.getAggregatedData().getNumberOfClicks() > threshold
        );

        if (isWarning) {
            this.actionsService.doWarning(RuleWarnings.NUMBER_OF_CLICKS_THRESHOLD_WARNING, event);
        } else if (action != Actions.EMPTY && isActionable) {
            this.actionsService.doAction(action, "Number of clicks per scenario is over threshold", "Number of clicks per scenario is over threshold", event);
        }
    }

    /**
     * Navigation speed between pages (scroll / page change) too fast
     *
     * @param event the Event object to check
     */
    void checkNavigationSpeed(Event event) {
        if (configService.getRulesConfig(RuleWarnings.PAGE_NAVIGATION_SPEED_THRESHOLD_WARNING) == null) {
            log.warn("Missing PAGE_NAVIGATION_SPEED_THRESHOLD_WARNING value");

            return;
        }

        if (configService.getRulesConfig(RuleKeys.PAGE_NAVIGATION_SPEED_THRESHOLD) == null) {
            log.warn("Missing PAGE_NAVIGATION_SPEED_THRESHOLD_ALERT value");

            return;
        }

        int thresholdWarning = Integer.parseInt(configService.getRulesConfig(RuleWarnings.PAGE_NAVIGATION_SPEED_THRESHOLD_WARNING));
        int threshold = Integer.parseInt(configService.getRulesConfig(RuleKeys.PAGE_NAVIGATION_SPEED_THRESHOLD));
        Actions action = this.getAction(RuleKeys.PAGE_NAVIGATION_SPEED_THRESHOLD_ACTION);

        log.debug(THRESHOLD_VALUE, threshold);

        if (event.getAggregatedData() != null) {
            log.debug(CURRENT_VALUE, event.getAggregatedData().getPageNavigationSpeed());
        }

        log.debug("PAGE_NAVIGATION_SPEED_THRESHOLD_ACTION: {}", action);

        boolean isWarning = (
                event.getAggregatedData() != null &&
                event.getAggregatedData().getPageNavigationSpeed() > threshold &&
                event.getAggregatedData().getPageNavigationSpeed() < thresholdWarning
        );

        // As with click timing, the action band includes the threshold and excludes NO_VALUE, and
        // the warning band runs above the threshold up to, but not including, the warning value.
        boolean isActionable = (
                event.getAggregatedData() != null &&
                event.getAggregatedData().getPageNavigationSpeed() > NO_VALUE &&
                event.getAggregatedData().getPageNavigationSpeed() <= threshold
        );

        if (isWarning) {
            this.actionsService.doWarning(RuleWarnings.PAGE_NAVIGATION_SPEED_THRESHOLD_WARNING, event);
        } else if (action != Actions.EMPTY && isActionable) {
            this.actionsService.doAction(action, "Page navigation speed is over threshold", "Page navigation speed is over threshold", event);
        }
    }

    /**
     * Get the action taken from the config
     *
     * @param key (enum) the key to find in the configuration file
     * @return (enum) the action enum
     */
    private Actions getAction(RuleKeys key) {
        String value = configService.getRulesConfig(key);

        if (value == null) {
            log.warn("Missing {} value", key);

            // EMPTY disables the action branch of the calling check; warnings do not depend on it.
            return Actions.EMPTY;
        }

        // The config stores a numeric code; a non-numeric value throws NumberFormatException out
        // of the calling check, and the mapping of the number to an action is left to Actions.of.
        return Actions.of(Integer.parseInt(value));
    }
}
