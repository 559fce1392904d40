/*
 * Handles one posted event: builds an Event from the DTO and the request cookies, aggregates the
 * actions into figures, stores them and the hover points in the datamart when it is enabled, and
 * hands the Event to RulesService.
 */
package ch.norvelin.service;

import ch.norvelin.dtos.ActionDto;
import ch.norvelin.dtos.EventDto;
import ch.norvelin.dtos.HoverDto;
import ch.norvelin.dtos.SessionDataDto;
import ch.norvelin.model.dcm.AggregatedData;
import ch.norvelin.model.dcm.Event;
import ch.norvelin.model.dcm.Point;
import ch.norvelin.model.dcm.SessionData;
import ch.norvelin.repository.dcm.AggregatedDataRepository;
import ch.norvelin.repository.dcm.PointRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import javax.servlet.http.Cookie;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DcmService {

    /**
     * Value of a figure that cannot be measured; RulesService never acts on it.
     */
    private static final long NO_VALUE = -1;

    /**
     * Absent when enable.datamart is not "true"; then nothing is stored.
     */
    @Autowired(required = false)
    private AggregatedDataRepository aggregatedDataRepository;

    /**
     * handleEvent uses this repository under the null check of aggregatedDataRepository alone, so
     * the two have to be registered together.
     */
    @Autowired(required = false)
    private PointRepository pointRepository;

    @Autowired
    private RulesService rulesService;

    /**
     * Handle one posted event
     *
     * @param eventDto the posted event
     * @param cookies  the request's cookies, null when there are none
     */
    public void handleEvent(EventDto eventDto, Cookie[] cookies) {
        // Every part of the Event is built before anything is stored or checked, so the rules see
        // the same figures that are saved.
        Event event = new Event();
        event.setStatus(eventDto.getStatus());
        event.setCurrentHour(eventDto.getCurrentHour());
        // Never null: with no DTO and no cookies this is a SessionData whose cookie fields are all
        // null.
        event.setSessionData(this.getSessionData(eventDto.getSessionData(), cookies));
        // An empty list, never null, when no hovers were posted.
        event.setHovers(this.getHovers(eventDto.getHovers()));
        event.setAggregatedData(aggregate(eventDto.getActions()));

        if (aggregatedDataRepository != null) {
            // Storing comes before checkRules, so the figures and hovers are saved even when a
            // BOTH action throws and the session is ended.
            aggregatedDataRepository.save(event.getAggregatedData());
            pointRepository.saveAll(event.getHovers());
        }

        rulesService.checkRules(event);
    }

    private SessionData getSessionData(SessionDataDto dto, Cookie[] cookies) {
        SessionData sessionData = new SessionData();
        if (dto != null) {
            BeanUtils.copyProperties(dto, sessionData);
        }

        // With duplicate cookie names, put keeps the last one, so cookies "lang=de" then "lang=fr"
        // give lang "fr".
        Map<String, String> values = new HashMap<>();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                values.put(cookie.getName(), cookie.getValue());
            }
        }

        // Each setter runs whether or not the cookie exists, so an absent cookie writes null over
        // any value copied from the DTO.
        sessionData.setContract(values.get("contract"));
        sessionData.setIssuer(values.get("issuer"));
        sessionData.setLang(values.get("lang"));
        sessionData.setMandator(values.get("mandator"));
        sessionData.setSession(values.get("session"));
        sessionData.setTimestamp(values.get("timestamp"));
        sessionData.setToken(values.get("token"));
        sessionData.setConnectionId(values.get("connection_id"));
        sessionData.setHttps(values.get("https"));
        sessionData.setRemoteAddr(values.get("remote_addr"));
        sessionData.setRequestId(values.get("request_id"));
        sessionData.setRoles(values.get("roles"));
        sessionData.setSessionId(values.get("session_id"));
        sessionData.setSessionTiminginfo(values.get("session_timinginfo"));
        sessionData.setServerAddr(values.get("server_addr"));
        sessionData.setServerName(values.get("server_name"));
        sessionData.setServerPort(values.get("server_port"));
        sessionData.setServerProtocol(values.get("server_protocol"));
        sessionData.setServerRequest(values.get("server_request"));
        sessionData.setSessionTerminationReason(values.get("session_termination_reason"));
        sessionData.setWafVersion(values.get("waf_version"));
        sessionData.setGeoipContinent(values.get("geoip_continent"));
        sessionData.setGeoipCountry(values.get("geoip_country"));
        sessionData.setGeoipLatitude(values.get("geoip_latitude"));
        sessionData.setGeoipLongitude(values.get("geoip_longitude"));
        sessionData.setSslChipher(values.get("ssl_chipher"));
        sessionData.setSslProtocol(values.get("ssl_protocol"));
        sessionData.setSslSessionId(values.get("ssl_session_id"));
        sessionData.setCfpNotification(values.get("cfp_notification"));
        sessionData.setOperationalmode(values.get("operationalmode"));
        return sessionData;
    }

    /**
     * Flattens the per-page hover lists in page order into one list.
     */
    private List<Point> getHovers(List<List<HoverDto>> pages) {
        List<Point> hovers = new ArrayList<>();
        if (pages != null) {
            for (List<HoverDto> page : pages) {
                for (HoverDto hover : page) {
                    Point point = new Point();
                    // Only the point is copied; the hover's timestamp is not kept.
                    BeanUtils.copyProperties(hover.getPoint(), point);
                    hovers.add(point);
                }
            }
        }
        return hovers;
    }

    /**
     * Aggregate the actions, one list per visited page, into figures
     *
     * @param pages the actions of each page, times in milliseconds
     * @return the figures, NO_VALUE where one cannot be measured
     */
    static AggregatedData aggregate(List<List<ActionDto>> pages) {
        // Null is treated as no pages, which gives NO_VALUE for every figure and an empty
        // navigation sequence.
        if (pages == null) {
            pages = List.of();
        }

        List<ActionDto> all = new ArrayList<>();
        List<Long> clickGaps = new ArrayList<>();
        List<Long> keyGaps = new ArrayList<>();
        List<Long> focusGaps = new ArrayList<>();
        List<Long> preparationTimes = new ArrayList<>();
        List<Long> pageGaps = new ArrayList<>();
        Long previousPageStart = null;

        // Each gap list is filled one page at a time, so no gap is measured from one page into the
        // next.
        for (List<ActionDto> page : pages) {
            addGaps(page, "click", "click", clickGaps);
            addGaps(page, "keydown", "keydown", keyGaps);
            addGaps(page, "focus", "focus", focusGaps);
            // Field preparation time is measured from a focus to the next keydown on the same
            // page.
            addGaps(page, "focus", "keydown", preparationTimes);
            // An empty page adds no page gap, yet it still counts in numberOfPageChanges through
            // pages.size().
            if (!page.isEmpty()) {
                long pageStart = page.get(0).getTimestamp();
                if (previousPageStart != null) {
                    // The gap between first actions of consecutive non-empty pages, e.g. pages
                    // starting at 1000 and 5000 give 4000.
                    pageGaps.add(pageStart - previousPageStart);
                }
                previousPageStart = pageStart;
            }
            all.addAll(page);
        }

        // Focus targets in posted order, repeats kept, e.g. focus on user then password gives
        // "user>password".
        StringJoiner sequence = new StringJoiner(">");
        all.stream().filter(action -> "focus".equals(action.getType()))
                .forEach(action -> sequence.add(action.getTarget()));

        AggregatedData data = new AggregatedData();
        // Zero, not NO_VALUE, when there are actions but none is a click.
        data.setNumberOfClicks(all.isEmpty() ? NO_VALUE
                : all.stream().filter(action -> "click".equals(action.getType())).count());
        data.setAverageTimeBetweenClicks(average(clickGaps));
        data.setTypingSpeed(average(keyGaps));
        data.setFocusSpeed(average(focusGaps));
        data.setFieldPreparationTime(average(preparationTimes));
        // One page gives 0; no pages give -1, which equals NO_VALUE.
        data.setNumberOfPageChanges((long) pages.size() - 1);
        data.setPageNavigationSpeed(average(pageGaps));
        data.setUserNavigationSequence(sequence.toString());
        // Last action of the last page minus first action of the first page, in list order rather
        // than by smallest and largest time, e.g. 5000 - 1000 = 4000.
        data.setUserNavigationSequenceTime(all.isEmpty() ? NO_VALUE
                : all.get(all.size() - 1).getTimestamp() - all.get(0).getTimestamp());
        return data;
    }

    /**
     * Adds the time from each action of type from to the next action of type to on the page.
     */
    private static void addGaps(List<ActionDto> page, String from, String to, List<Long> gaps) {
        // The "to" check runs before the "from" check, so when from equals to an action closes the
        // open gap and opens the next one: clicks at 1000, 1500 and 2000 give gaps 500 and 500. A
        // second "from" before any "to" replaces the earlier start, and start is cleared after
        // each gap, so a start pairs with at most one "to".
        Long start = null;
        for (ActionDto action : page) {
            if (start != null && to.equals(action.getType())) {
                gaps.add(action.getTimestamp() - start);
                start = null;
            }
            if (from.equals(action.getType())) {
                start = action.getTimestamp();
            }
        }
    }

    private static long average(List<Long> values) {
        // Integer division truncates, e.g. gaps 150 and 200 give 175; an empty list gives
        // NO_VALUE.
        return values.isEmpty() ? NO_VALUE : values.stream().mapToLong(Long::longValue).sum() / values.size();
    }
}
