package io.ralrario.extensions

import java.util.concurrent.CompletableFuture

import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._
import scala.concurrent.{Await, Future, Promise}
import scala.util.Try

object FutureExtensions {

  implicit class CompletableFutureExtensions[T](completableFuture: CompletableFuture[T])  {

    /**
      * Convert a Java CompletableFuture to a Scala Future
      * @return Scala Future
      */
    def asScala: scala.concurrent.Future[T] = {
      val promise = Promise[T]()
      completableFuture.whenComplete((result: T, ex: Throwable) =>
        if (ex != null) promise.failure(ex) else promise.success(result)
      )
      promise.future
    }

    /**
      * Apply f to the completed value of the Future and return it
      * @param f function for Success and Failure
      * @return the type of the Future
      */
    def result(f: Try[T] => T): T = {
      val future: Future[T] = asScala
      // future.value is None while the CompletableFuture is still pending, so .get throws
      // NoSuchElementException when there is no completed value.
      future.value.map(f).get
    }

  }

  implicit class JFutureExtensions[T](jFuture: java.util.concurrent.Future[T]) {

    /**
      * Convert a Java Future to a Scala Future
      * @return Scala Future
      */
    def asScala: scala.concurrent.Future[T] = Future {
      // Blocks a thread of the global execution context until jFuture finishes, and an exception
      // from get fails the Scala Future.
      jFuture.get
    }
  }

  implicit class SFutureExtensions[T](future: Future[T]) {

    /**
      * Wait and return the result of the Future
      * @param duration max duration
      * @return the result of the future
      */
    def result(duration: FiniteDuration) : T = Await.result(future, duration)

    /**
      * Wait and return the result of the Future
      * @return the result of the future, waiting at most 200 ms
      */
    def result : T = result(200.millis)

    /**
      * Wait until the Future is completed or the duration expires
      * @param duration max duration
      */
    def wait(duration: FiniteDuration) : Unit = Await.ready(future, duration)
  }

  implicit class SFutureCollectionExtensions[T](sequence: Seq[Future[T]]) {

    /**
      * Wait until all the Futures are completed or the duration expires
      * @param duration max duration for each future, default to 1000 ms
      */
    def awaitAll(duration: FiniteDuration = 1000.millis) : Unit =
      // The timeout applies to each future in turn, so three futures can take up to 3 × duration.
      // The first TimeoutException stops the loop.
      sequence.foreach{Await.ready(_, duration)}

    /**
      * Wait until all the Futures are completed and return their results
      * @param duration max duration for each future, default to 1000 ms
      */
    def results(duration: FiniteDuration = 1000.millis) : Seq[T] =
      // Results keep input order. The first failure or timeout is thrown and the later futures are
      // not awaited.
      sequence.map{Await.result(_, duration)}

  }
}
