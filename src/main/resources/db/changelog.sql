--liquibase formatted sql

--changeset dcm:1
CREATE SEQUENCE hibernate_sequence START WITH 1 INCREMENT BY 1;

CREATE TABLE aggregated_data (
    id BIGINT NOT NULL PRIMARY KEY,
    typing_speed BIGINT,
    focus_speed BIGINT,
    page_navigation_speed BIGINT,
    number_of_page_changes BIGINT,
    field_preparation_time BIGINT,
    user_navigation_sequence VARCHAR,
    user_navigation_sequence_time BIGINT,
    average_time_between_clicks BIGINT,
    number_of_clicks BIGINT
);

CREATE TABLE Point (
    id BIGINT NOT NULL PRIMARY KEY,
    pageX INTEGER NOT NULL,
    pageY INTEGER NOT NULL,
    relativeX DOUBLE PRECISION NOT NULL,
    relativeY DOUBLE PRECISION NOT NULL
);
