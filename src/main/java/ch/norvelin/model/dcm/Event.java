/*
 * One posted event as the rules see it: status, the user's hour, session data, the figures
 * aggregated from the actions and the hover points.
 */
package ch.norvelin.model.dcm;

import java.util.List;

import lombok.Data;

@Data
public class Event {

    private int status;
    private int currentHour;
    private SessionData sessionData;
    private AggregatedData aggregatedData;
    private List<Point> hovers;

}
