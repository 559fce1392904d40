/*
 * Stores AggregatedData rows in the datamart; registered only when the datamart is enabled.
 */
package ch.norvelin.repository.dcm;

import ch.norvelin.model.dcm.AggregatedData;

import org.springframework.data.jpa.repository.JpaRepository;

public interface AggregatedDataRepository extends JpaRepository<AggregatedData, Long> {
}
