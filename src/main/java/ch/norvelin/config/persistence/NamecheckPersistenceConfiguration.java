/*
 * Builds a separate JPA stack for the namecheck database, where alerts are handed to the outside
 * alert consumer: a DataSource bound from spring.namecheck.* properties, a Hibernate entity
 * manager factory over the ch.norvelin.model.namecheck entities, and a JPA transaction manager.
 * Repositories in ch.norvelin.repository.namecheck reach them through the bean names given in
 * @EnableJpaRepositories. The schema belongs to the alert consumer, so no Liquibase runs here.
 */
package ch.norvelin.config.persistence;

import java.util.HashMap;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@EnableJpaRepositories(basePackages = "ch.norvelin.repository.namecheck",
        entityManagerFactoryRef = "namecheckEntityManager",
        transactionManagerRef = "namecheckTransactionManager")
public class NamecheckPersistenceConfiguration {
    @Bean
    public LocalContainerEntityManagerFactoryBean namecheckEntityManager(
            @Autowired Environment env, @Autowired @Qualifier("namecheckDataSource") DataSource namecheckDataSource) {
        LocalContainerEntityManagerFactoryBean em = new LocalContainerEntityManagerFactoryBean();
        em.setDataSource(namecheckDataSource);
        em.setPackagesToScan(new String[]{"ch.norvelin.model.namecheck"});

        HibernateJpaVendorAdapter vendorAdapter = new HibernateJpaVendorAdapter();
        em.setJpaVendorAdapter(vendorAdapter);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("hibernate.dialect", env.getProperty("spring.namecheck.hibernate.dialect"));
        em.setJpaPropertyMap(properties);

        return em;
    }

    @Bean
    @ConfigurationProperties(prefix = "spring.namecheck")
    public DataSource namecheckDataSource() {
        return DataSourceBuilder.create().build();
    }

    @Bean
    public PlatformTransactionManager namecheckTransactionManager(
            @Autowired Environment env, @Autowired @Qualifier("namecheckDataSource") DataSource namecheckDataSource) {
        JpaTransactionManager transactionManager = new JpaTransactionManager();
        transactionManager.setEntityManagerFactory(namecheckEntityManager(env, namecheckDataSource).getObject());
        return transactionManager;
    }
}
