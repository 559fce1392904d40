/*
 * Catches any AbnormalBehaviorException thrown from a Spring controller and answers with status
 * 417 Expectation Failed, no body, and a Set-Cookie header.
 */
package ch.norvelin.exceptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class ExceptionHandlerConfig {

    private static final Logger log = LoggerFactory.getLogger(ExceptionHandlerConfig.class);
    @ExceptionHandler(AbnormalBehaviorException.class)
    public ResponseEntity<Object> handleAbnormalBehaviorException(final AbnormalBehaviorException e) {
        MultiValueMap<String, String> headers = new LinkedMultiValueMap<>();
        try {
            // URL-encoding turns the value into SESSION%3DTERMINATE, so the cookie value holds no
            // raw equals sign.
            headers.add("Set-Cookie", "AIRLOCK_CONTROL=" + URLEncoder.encode("SESSION=TERMINATE", StandardCharsets.UTF_8.toString()));
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            // Java always supports UTF-8, so this branch should not run; if it did, the response
            // would be sent without the cookie.
            log.warn(unsupportedEncodingException.getMessage());
        }
        // The response carries only the headers, which hold just the cookie when encoding
        // succeeds.
        return new ResponseEntity<>(headers, HttpStatus.EXPECTATION_FAILED);
    }

}
