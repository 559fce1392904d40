/*
 * Hands commands to the outside alert consumer by inserting them into its alerts table.
 */
package ch.norvelin.repository.namecheck;

import ch.norvelin.model.namecheck.Alert;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

public interface AlertsRepository extends JpaRepository<Alert, Long> {

    @Modifying
    @Transactional("namecheckTransactionManager")
    @Query(value = "INSERT INTO alerts (command) VALUES (:command)", nativeQuery = true)
    void passDataToFaf(@Param("command") String command);
}
