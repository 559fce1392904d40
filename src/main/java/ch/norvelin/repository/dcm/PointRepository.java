/*
 * Stores hover Point rows in the datamart; registered only when the datamart is enabled.
 */
package ch.norvelin.repository.dcm;

import ch.norvelin.model.dcm.Point;

import org.springframework.data.jpa.repository.JpaRepository;

public interface PointRepository extends JpaRepository<Point, Long> {
}
