-- Stand-in for the alerts table of the outside alert consumer's namecheck database; the consumer itself is not part of this project.
CREATE TABLE IF NOT EXISTS alerts (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    command VARCHAR NOT NULL
);
