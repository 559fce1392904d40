/*
 * One scroll position, as posted by the browser script, with its time in milliseconds.
 */
package ch.norvelin.dtos;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class ScrollDto {
    private PointDto point;
    private long timestamp;
}
