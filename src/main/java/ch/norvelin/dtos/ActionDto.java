/*
 * One user action on a page, as posted by the browser script: the event type (click, keydown,
 * focus...), the id or name of its target element and its time in milliseconds.
 */
package ch.norvelin.dtos;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class ActionDto {
    private String type;
    private String target;
    private long timestamp;
}
