/*
 * Reads the rule thresholds and action codes, each from the setting named as its enum constant,
 * and builds the event configuration that GET dcm/api returns from the dcm.events.* settings and
 * the operating system list.
 */
package ch.norvelin.service;

import ch.norvelin.config.OperatingSystems;
import ch.norvelin.dtos.ConfigDto;
import ch.norvelin.dtos.EventConfigDto;
import ch.norvelin.enums.RuleKeys;
import ch.norvelin.enums.RuleWarnings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.properties.bind.Bindable;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

@Service
public class ConfigService {

    private static final String EVENTS_PREFIX = "dcm.events";

    @Autowired
    private Environment env;

    /**
     * @return the setting named as the key, or null when it is missing
     */
    public String getRulesConfig(RuleKeys key) {
        return env.getProperty(key.name());
    }

    /**
     * @return the setting named as the warning, or null when it is missing
     */
    public String getRulesConfig(RuleWarnings key) {
        return env.getProperty(key.name());
    }

    /**
     * One entry per dcm.events.&lt;type&gt; setting, in the order of the settings.
     */
    public ConfigDto getEventConfig() {
        Map<String, Boolean> settings = Binder.get(env)
                .bind(EVENTS_PREFIX, Bindable.mapOf(String.class, Boolean.class))
                .orElse(Map.of());

        List<EventConfigDto> events = new ArrayList<>();
        settings.forEach((type, enabled) -> {
            EventConfigDto eventConfig = new EventConfigDto();
            eventConfig.setType(type);
            eventConfig.setEnabled(enabled);
            events.add(eventConfig);
        });

        ConfigDto config = new ConfigDto();
        config.setEvents(events);
        config.setOperatingSystems(OperatingSystems.getOperatingSystems());
        return config;
    }
}
