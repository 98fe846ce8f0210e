/*
 * Uses the Kafka2KafkaReader conversion unchanged, adding and overriding nothing.
 */
package com.ixvono.migration.transform.dw.converter.wedata.convert.node.di.converter.plugin;

public class CKafka2KafkaReader extends Kafka2KafkaReader {

}
