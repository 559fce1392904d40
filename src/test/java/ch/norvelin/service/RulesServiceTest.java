/*
 * Builds RulesService by hand with a real ConfigService over application.properties minus
 * SCREEN_WIDTH_LESS_THAN and a mocked ActionsService. A 500x700 screen must then raise no
 * screen-width action while the screen-height warning still fires, so a missing setting disables
 * only its own rule.
 */
package ch.norvelin.service;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;

import ch.norvelin.enums.RuleWarnings;
import ch.norvelin.model.dcm.Event;
import ch.norvelin.model.dcm.SessionData;

import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.io.support.PropertiesLoaderUtils;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.util.ReflectionTestUtils;

class RulesServiceTest {

    @Test
    void missingRuleKeySkipsOnlyItsRule() throws Exception {
        Properties settings = PropertiesLoaderUtils.loadAllProperties("application.properties");
        settings.remove("SCREEN_WIDTH_LESS_THAN");
        MockEnvironment env = new MockEnvironment();
        // Added first so these settings take precedence over any other source in the mock
        // environment.
        env.getPropertySources().addFirst(new PropertiesPropertySource("settings", settings));
        ConfigService configService = new ConfigService();
        ReflectionTestUtils.setField(configService, "env", env);
        ActionsService actionsService = mock(ActionsService.class);
        RulesService rulesService = new RulesService();
        ReflectionTestUtils.setField(rulesService, "configService", configService);
        ReflectionTestUtils.setField(rulesService, "actionsService", actionsService);

        Event event = new Event();
        event.setCurrentHour(12);
        event.setSessionData(new SessionData());
        event.getSessionData().setUserAgent("Mozilla");
        event.getSessionData().setScreenWidth(500);
        event.getSessionData().setScreenHeight(700);
        rulesService.checkRules(event);

        // The title must match the one RulesService passes for the screen-width rule, or this
        // check would pass for any input.
        verify(actionsService, never()).doAction(any(), eq("Screen width is less than threshold"), any(), any());
        verify(actionsService).doWarning(RuleWarnings.SCREEN_HEIGHT_LESS_THAN_WARNING, event);
    }
}
