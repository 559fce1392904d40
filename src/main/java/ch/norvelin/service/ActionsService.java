/*
 * Carries out rule outcomes: a warning is logged; an action is logged and, for ALERT and BOTH,
 * handed to the alert consumer, and BOTH then ends the session through AbnormalBehaviorException.
 */
package ch.norvelin.service;

import ch.norvelin.enums.Actions;
import ch.norvelin.enums.RuleWarnings;
import ch.norvelin.exceptions.AbnormalBehaviorException;
import ch.norvelin.model.dcm.Event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActionsService {

    private static final Logger log = LoggerFactory.getLogger(ActionsService.class);

    @Autowired
    private TransferService transferService;

    public void doWarning(RuleWarnings warning, Event event) {
        log.warn("{} with scale {}", warning, warning.getScale());
    }

    public void doAction(Actions action, String title, String message, Event event) {
        log.warn("{}: {} - {}", action, title, message);

        if (action == Actions.ALERT || action == Actions.BOTH) {
            transferService.passEventDataToFaf(event);
        }

        if (action == Actions.BOTH) {
            throw new AbnormalBehaviorException();
        }
    }
}
