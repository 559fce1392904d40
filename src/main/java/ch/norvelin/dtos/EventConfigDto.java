/*
 * One event type of GET dcm/api and whether the browser script records it.
 */
package ch.norvelin.dtos;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class EventConfigDto {
    private String type;
    private boolean enabled;
}
