/*
 * Drives /dcm/api end to end through MockMvc with the application's configured datamart and
 * namecheck databases. Rows accumulate across tests, so each test counts rows before posting and
 * compares afterwards, and reads the row just written as the one with the highest id. Console
 * output is captured to check the lines logged by ActionsService.
 */
package ch.norvelin;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import ch.norvelin.model.dcm.AggregatedData;
import ch.norvelin.repository.dcm.AggregatedDataRepository;
import ch.norvelin.repository.dcm.PointRepository;
import ch.norvelin.repository.namecheck.AlertsRepository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.domain.Sort;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class DcmApiTest {

    /**
     * Newest first by id, so index 0 is the row the request just inserted.
     */
    private static final Sort NEWEST_FIRST = Sort.by(Sort.Direction.DESC, "id");

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private AggregatedDataRepository aggregatedDataRepository;
    @Autowired
    private PointRepository pointRepository;
    @Autowired
    private AlertsRepository alertsRepository;

    /**
     * A body with the given clicks, one second apart on one page, a 1920x1080 screen and hour 12.
     */
    static String clicks(int count, String userAgent) {
        // Timestamps 0, 1000, 2000... so three clicks give [0, 1000, 2000], and commas go only
        // between entries.
        StringBuilder actions = new StringBuilder();
        for (int i = 0; i < count; i++) {
            actions.append(i == 0 ? "" : ",").append("{\"type\":\"click\",\"target\":\"b\",\"timestamp\":").append(i * 1000).append("}");
        }
        // No hovers and no cookies in this body, so getHovers sees null and every cookie field is
        // null.
        return "{\"status\":0,\"currentHour\":12,\"actions\":[[" + actions + "]],"
                + "\"sessionData\":{\"userAgent\":\"" + userAgent + "\",\"screenWidth\":1920,\"screenHeight\":1080}}";
    }

    /**
     * Cookies are added to the request only when some are given.
     */
    private ResultActions postEvent(String body, Cookie... cookies) throws Exception {
        MockHttpServletRequestBuilder request = post("/dcm/api").contentType(MediaType.APPLICATION_JSON).content(body);
        return mockMvc.perform(cookies.length == 0 ? request : request.cookie(cookies));
    }

    @Test
    void getReturnsEventsAndOperatingSystems() throws Exception {
        // Expected counts follow the configured dcm.events settings, five of them with hover
        // enabled, and the OperatingSystems list of 27 entries.
        mockMvc.perform(get("/dcm/api"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.events.length()").value(5))
                .andExpect(jsonPath("$.events[?(@.type == 'hover')].enabled").value(true))
                .andExpect(jsonPath("$.operatingSystems.length()").value(27));
    }

    @Test
    void postStoresAggregatedFiguresAndHovers() throws Exception {
        long points = pointRepository.count();
        // Traced through aggregate: clicks 1000, 1500, 2000 give gaps of 500; keydowns 2300 and
        // 2600 give 300; focus 2100 to keydown 2300 gives 200; two pages give one change; page
        // starts 1000 and 5000 give 4000; the focus targets give "user>password", and 5000 - 1000
        // gives 4000.
        String body = "{\"status\":0,\"currentHour\":12,\"sessionData\":{\"userAgent\":\"Mozilla\",\"screenWidth\":1920,\"screenHeight\":1080},"
                + "\"actions\":[[{\"type\":\"click\",\"target\":\"a\",\"timestamp\":1000},{\"type\":\"click\",\"target\":\"a\",\"timestamp\":1500},"
                + "{\"type\":\"click\",\"target\":\"a\",\"timestamp\":2000},{\"type\":\"focus\",\"target\":\"user\",\"timestamp\":2100},"
                + "{\"type\":\"keydown\",\"target\":\"user\",\"timestamp\":2300},{\"type\":\"keydown\",\"target\":\"user\",\"timestamp\":2600}],"
                + "[{\"type\":\"focus\",\"target\":\"password\",\"timestamp\":5000}]],"
                + "\"hovers\":[[{\"point\":{\"pageX\":3,\"pageY\":4,\"relativeX\":0.5,\"relativeY\":0.25},\"timestamp\":1}]]}";

        postEvent(body).andExpect(status().isOk());

        AggregatedData stored = aggregatedDataRepository.findAll(NEWEST_FIRST).get(0);
        assertThat(stored.getNumberOfClicks()).isEqualTo(3);
        assertThat(stored.getAverageTimeBetweenClicks()).isEqualTo(500);
        assertThat(stored.getTypingSpeed()).isEqualTo(300);
        assertThat(stored.getFieldPreparationTime()).isEqualTo(200);
        assertThat(stored.getNumberOfPageChanges()).isEqualTo(1);
        assertThat(stored.getPageNavigationSpeed()).isEqualTo(4000);
        assertThat(stored.getUserNavigationSequence()).isEqualTo("user>password");
        assertThat(stored.getUserNavigationSequenceTime()).isEqualTo(4000);
        // The single posted hover adds one point row.
        assertThat(pointRepository.count()).isEqualTo(points + 1);
    }

    @Test
    void clicksOverThresholdAreAlertedWithEscapedValues(CapturedOutput output) throws Exception {
        long alerts = alertsRepository.count();

        // The JSON decodes the user agent to Moz "x" with a line break before Y; the issuer cookie
        // is not sent.
        postEvent(clicks(60, "Moz \\\"x\\\"\\nY"), new Cookie("contract", "C-1")).andExpect(status().isOk());

        assertThat(alertsRepository.count()).isEqualTo(alerts + 1);
        String command = alertsRepository.findAll(NEWEST_FIRST).get(0).getCommand();
        // The stored command must carry the quotes and the line break as backslash escapes and
        // contain no real line break, and the missing issuer cookie shows as the text null.
        assertThat(command).contains("number_of_clicks=\"60\"", "contract=\"C-1\"", "issuer=\"null\"",
                "user_agent=\"Moz \\\"x\\\"\\nY\",").doesNotContain("\n");
        // ActionsService.doAction logs "action: title - message", so this is the ALERT outcome of
        // the click rule.
        assertThat(output).contains("ALERT: Number of clicks per scenario is over threshold");
    }

    @Test
    void missingUserAgentEndsTheSessionAndAlerts() throws Exception {
        long alerts = alertsRepository.count();

        // An empty user agent must lead to a BOTH outcome: status 417 and the AIRLOCK_CONTROL
        // cookie whose URL-encoded value reads SESSION=TERMINATE.
        postEvent(clicks(3, "")).andExpect(status().isExpectationFailed())
                .andExpect(cookie().value("AIRLOCK_CONTROL", "SESSION%3DTERMINATE"));

        // BOTH also inserts an alert row before the session is ended.
        assertThat(alertsRepository.count()).isEqualTo(alerts + 1);
    }

    @Test
    void clicksInWarningBandOnlyWarn(CapturedOutput output) throws Exception {
        long alerts = alertsRepository.count();

        // 45 clicks must fall in the warning band: doWarning logs the warning with its scale and
        // no alert row is written.
        postEvent(clicks(45, "Mozilla")).andExpect(status().isOk());

        assertThat(output).contains("NUMBER_OF_CLICKS_THRESHOLD_WARNING with scale 1");
        assertThat(alertsRepository.count()).isEqualTo(alerts);
    }

    @Test
    void monitoringFileIsRewrittenOnSchedule() throws Exception {
        Path file = Path.of("target/norvelin_temp\\lex\\deadline\\dcm_service.deadline");
        // Deleted first so the content read below comes from a fresh write by the scheduler.
        Files.deleteIfExists(file);

        String content = "";
        // Polls up to 150 times every 100 ms, about 15 seconds, until the file holds a finishStr
        // line.
        for (int i = 0; i < 150 && !content.contains("finishStr="); i++) {
            Thread.sleep(100);
            content = Files.exists(file) ? Files.readString(file) : "";
        }

        assertThat(content).contains("pid=");
        // finish lies five minutes after current, as finishStr does
        assertThat(day(content, "finish")).isCloseTo(day(content, "current") + 300.0 / 86400, within(1e-6));
    }

    /**
     * Reads the number on the line "key=value", so the pattern must match a whole line.
     */
    private static double day(String content, String key) {
        Matcher matcher = Pattern.compile("(?m)^" + key + "=(\\S+)$").matcher(content);
        assertThat(matcher.find()).isTrue();
        // Accepts a comma as the decimal separator as well as a dot.
        return Double.parseDouble(matcher.group(1).replace(',', '.'));
    }
}
