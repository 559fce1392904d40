/*
 * Serves one path, dcm/api. POST binds a JSON event body and hands it, with the request cookies,
 * to DcmService. GET returns the event configuration built by ConfigService.
 */
package ch.norvelin.controller;

import ch.norvelin.dtos.ConfigDto;
import ch.norvelin.dtos.EventDto;
import ch.norvelin.service.ConfigService;
import ch.norvelin.service.DcmService;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class DcmApiController {

    private static final Logger log = LoggerFactory.getLogger(DcmApiController.class);

    @Autowired
    private DcmService dcmService;
    @Autowired
    private ConfigService configService;

    @PostMapping("dcm/api")
    public ResponseEntity<String> handleEvent(
            @RequestBody EventDto event, HttpServletRequest request) {
        log.debug("POST dcm/api");
        // getCookies() returns null when the client sent no cookies, so handleEvent can receive
        // null.
        dcmService.handleEvent(event, request.getCookies());
        // Answers 200 with an empty body once handleEvent returns; an exception from it goes to
        // Spring's error handling instead.
        return new ResponseEntity<>(HttpStatus.OK);
    }

    @GetMapping("dcm/api")
    public ResponseEntity<ConfigDto> getConfig() {
        log.debug("GET dcm/api");
        return new ResponseEntity<>(configService.getEventConfig(), HttpStatus.OK);
    }
}
