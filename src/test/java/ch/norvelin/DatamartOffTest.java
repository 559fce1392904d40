/*
 * Starts the whole application with enable.datamart=false and checks that no
 * AggregatedDataRepository bean is registered while GET and POST on /dcm/api still answer 200, so
 * the POST goes through DcmService's path that stores nothing.
 */
package ch.norvelin;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import ch.norvelin.repository.dcm.AggregatedDataRepository;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = "enable.datamart=false")
@AutoConfigureMockMvc
class DatamartOffTest {

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private ApplicationContext context;

    @Test
    void answersWithoutStoring() throws Exception {
        assertThat(context.getBeanNamesForType(AggregatedDataRepository.class)).isEmpty();

        mockMvc.perform(get("/dcm/api")).andExpect(status().isOk());
        // Three clicks with a user agent, the same body builder as DcmApiTest, must still be
        // accepted without any datamart repository.
        mockMvc.perform(post("/dcm/api").contentType(MediaType.APPLICATION_JSON)
                .content(DcmApiTest.clicks(3, "Mozilla"))).andExpect(status().isOk());
    }
}
