/*
 * Calls the static DcmService.aggregate directly without a Spring context. It checks that empty
 * input gives NO_VALUE (-1) everywhere, that a single click is counted without a gap, and that
 * gaps are never measured across pages.
 */
package ch.norvelin.service;

import static org.assertj.core.api.Assertions.assertThat;

import ch.norvelin.dtos.ActionDto;
import ch.norvelin.model.dcm.AggregatedData;

import java.util.List;

import org.junit.jupiter.api.Test;

class DcmServiceAggregateTest {

    private static ActionDto action(String type, String target, long timestamp) {
        ActionDto action = new ActionDto();
        action.setType(type);
        action.setTarget(target);
        action.setTimestamp(timestamp);
        return action;
    }

    @Test
    void noActionsGiveNoValueEverywhere() {
        // Both null and an empty list must take the same path, so both run through one loop.
        for (List<List<ActionDto>> pages : new List[]{null, List.of()}) {
            AggregatedData data = DcmService.aggregate(pages);
            assertThat(List.of(data.getNumberOfClicks(), data.getAverageTimeBetweenClicks(), data.getTypingSpeed(),
                    data.getFocusSpeed(), data.getFieldPreparationTime(), data.getNumberOfPageChanges(),
                    data.getPageNavigationSpeed(), data.getUserNavigationSequenceTime())).containsOnly(-1L);
            assertThat(data.getUserNavigationSequence()).isEmpty();
        }
    }

    @Test
    void oneClickIsCountedButHasNoGap() {
        // One action on one page: a click count of 1, no click gap, 0 page changes and a sequence
        // time of 700 - 700 = 0.
        AggregatedData data = DcmService.aggregate(List.of(List.of(action("click", "ok", 700))));

        assertThat(data.getNumberOfClicks()).isEqualTo(1);
        assertThat(data.getAverageTimeBetweenClicks()).isEqualTo(-1);
        assertThat(data.getNumberOfPageChanges()).isZero();
        assertThat(data.getUserNavigationSequenceTime()).isZero();
    }

    @Test
    void gapsStayWithinTheirPage() {
        // Traced: three clicks sit on three pages, so there is no click gap; focus 0 to 400 gives
        // 400; keydowns 1100, 1250, 1450 give 150 and 200, average 175; focus 1200 to keydown 1250
        // gives 50; page starts 0, 1000, 4000 give 1000 and 3000, average 2000; the sequence time
        // is 4000 - 0.
        AggregatedData data = DcmService.aggregate(List.of(
                List.of(action("focus", "a", 0), action("click", "x", 100), action("focus", "b", 400)),
                List.of(action("click", "y", 1000), action("keydown", "c", 1100), action("focus", "c", 1200),
                        action("keydown", "c", 1250), action("keydown", "c", 1450)),
                List.of(action("click", "z", 4000))));

        assertThat(data.getNumberOfClicks()).isEqualTo(3);
        assertThat(data.getAverageTimeBetweenClicks()).isEqualTo(-1);
        assertThat(data.getFocusSpeed()).isEqualTo(400);
        assertThat(data.getTypingSpeed()).isEqualTo(175);
        assertThat(data.getFieldPreparationTime()).isEqualTo(50);
        assertThat(data.getNumberOfPageChanges()).isEqualTo(2);
        assertThat(data.getPageNavigationSpeed()).isEqualTo(2000);
        assertThat(data.getUserNavigationSequence()).isEqualTo("a>b>c");
        assertThat(data.getUserNavigationSequenceTime()).isEqualTo(4000);
    }
}
